/*
 * A subclass of BindingIntentService that holds a Context. getInstance_ builds a new instance on
 * every call rather than sharing one, and rebind swaps in another context.
 */
package au.gov.pelvedex.water.waterlive;

import android.content.Context;

public final class BindingIntentService_
        extends BindingIntentService {

    private Context context;

    private void init_() {
    }

    /**
     * Private, so instances are created only through getInstance_.
     */
    private BindingIntentService_(Context context_) {
        context = context_;
        init_();
    }

    public static BindingIntentService_ getInstance_(Context context_) {
        return new BindingIntentService_(context_);
    }

    public void rebind(Context context_) {
        context = context_;
        init_();
    }


}
