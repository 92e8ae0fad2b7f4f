/*
 * Shows a dialog that asks for a group name and creates a FavouriteGroup through UserDataService.
 * The layout's EditText is bound by AndroidAnnotations. showAddDialog builds the view through
 * AddGroupDialogView_.build, so addGroupText is set before the dialog appears. The positive button
 * checks the input, creates the group, notifies the optional listener and then dismisses the
 * dialog.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.service.UserDataService;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_add_group_dialog)
public class AddGroupDialogView extends FrameLayout {
    @ViewById(R.id.add_group_edittext)
    protected EditText addGroupText;

    public AddGroupDialogView(Context context) {
        super(context);
    }

    public AddGroupDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddGroupDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void showAddDialog(final Context context, final UserDataService service,
                                     final GroupAddedListener success) {
        // Built through the subclass so the layout is inflated and addGroupText bound at once;
        // calling a constructor of this class directly would not inflate the layout.
        final AddGroupDialogView view = AddGroupDialogView_.build(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button gets a null listener here and its real listener after show(), so the
        // dialog stays open on empty input; a listener passed to the builder would dismiss it on
        // every click.
        builder.setTitle(R.string.create_new_group)
                .setView(view)
                .setPositiveButton(R.string.create, null)
                .setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.show();
        // getButton returns the button only once the dialog is shown, so this has to follow
        // builder.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty name sets an error on the field and keeps the dialog open; a name made
                // only of spaces has a length above zero and is accepted.
                if (view.addGroupText.getText().length() == 0) {
                    view.addGroupText.setError("Enter group name");
                } else {
                    FavouriteGroup group = service.createFavouriteGroup(view.addGroupText.getText()
                            .toString());
                    if (success != null) {
                        success.groupAdded(group);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    public interface GroupAddedListener {
        public void groupAdded(FavouriteGroup group);
    }
}
