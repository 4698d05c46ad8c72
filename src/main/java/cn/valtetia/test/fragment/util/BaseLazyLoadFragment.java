/*
 * Delays a fragment's first data load until it is both created and visible. onCreateView inflates
 * getLayoutId and runs initView, onActivityCreated sets created, and setUserVisibleHint records
 * visibility. Whichever of those last two comes second calls lazyLoad once; later calls that make
 * the fragment visible call onLazyReload instead.
 */
package cn.valtetia.test.fragment.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyLoadFragment extends BaseFragment {
    /**
     * Set true on the first visible hint and never set back to false.
     */
    public boolean userVisible = false;
    public boolean created = false;
    public boolean loaded = false;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(getLayoutId(), container, false);
        // initView runs before the view is returned, so views are wired before lazyLoad can use
        // them.
        initView(contentView);

        return contentView;
    }

    public abstract void initView(View contentView);

    public abstract void lazyLoad();

    public void onLazyReload() {

    }

    // Loads once, as soon as the fragment is both created and visible to the user
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        created = true;
        if (userVisible && !loaded) {
            if (!loaded) {
                loaded = true;

                lazyLoad();
            } else {
                onLazyReload();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.getUserVisibleHint()) {
            userVisible = true;

            if (created) {
                if (!loaded) {
                    loaded = true;
                    lazyLoad();
                } else {
                    onLazyReload();
                }
            }
        }
    }
}
