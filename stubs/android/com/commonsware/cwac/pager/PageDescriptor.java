// Stand-in for CWAC pager's PageDescriptor (the real library is not served here).
package com.commonsware.cwac.pager;

import android.os.Parcelable;

/**
 * Describes one page: the tag its fragment is known by and the title its tab shows.
 */
public interface PageDescriptor extends Parcelable {

    String getFragmentTag();

    String getTitle();
}
