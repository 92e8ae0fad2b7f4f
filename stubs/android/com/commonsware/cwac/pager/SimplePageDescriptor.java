// Stand-in for CWAC pager's SimplePageDescriptor (the real library is not served here).
package com.commonsware.cwac.pager;

import android.os.Parcel;

/**
 * A page descriptor that just holds the given tag and title.
 */
public class SimplePageDescriptor implements PageDescriptor {

    private final String tag;
    private final String title;

    public SimplePageDescriptor(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    @Override
    public String getFragmentTag() {
        return tag;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tag);
        out.writeString(title);
    }
}
