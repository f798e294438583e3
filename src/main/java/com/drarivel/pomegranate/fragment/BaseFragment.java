/*
 * Base class for fragments: it inflates and binds the view of each subclass, keeps the inflater
 * for later use, and ties EventBus registration to having a subscriber.
 */
package com.drarivel.pomegranate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;

/**
 * Fragment 基类：加载 getLayout() 的布局并绑定 ButterKnife；有 @Subscribe 方法的注册 EventBus。
 */
public abstract class BaseFragment extends Fragment {
    protected EventBus eventBus = EventBus.getDefault();
    /**
     * The inflater of onCreateView, for layouts built later (popups, headers).
     */
    protected LayoutInflater inflater;

    public abstract int getLayout();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, view);
        // Registered once the views are bound, so handlers can touch them.
        if (hasSubscriber() && !eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.onDestroy();
    }

    private boolean hasSubscriber() {
        // getMethods lists public methods, inherited ones included, which is where EventBus looks
        // for subscribers.
        for (Method m : getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
