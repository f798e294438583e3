package com.drarivel.pomegranate.fragment;

/**
 * 带图标和标题的标签页 Fragment（主页底部标签、消息页的标签）。
 */
public abstract class IconFragment extends BaseFragment {
    /**
     * True while this tab is the one on screen; set by the host. A shown tab skips events that
     * its own list has already applied.
     */
    public boolean isShow;

    public abstract int getIcon();

    public abstract int getSelectIcon();

    public abstract String getTitle();
}
