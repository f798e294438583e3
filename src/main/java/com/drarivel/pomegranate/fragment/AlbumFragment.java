/*
 * Shows every image of a list of albums as one swipeable pager with a "current/total" indicator.
 * onActivityCreated reads the albums from the host activity's intent and flattens their img maps
 * into one list. It then installs an adapter that builds an ImageView per page and loads the map's
 * "src" URL through CommonUtil.dealUrl and ImageLoader. Finally it jumps to the page picked by the
 * "position" and "index" arguments. The back button pops the fragment back stack.
 */
package com.drarivel.pomegranate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Album;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumFragment extends BaseFragment {

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tvIndicator)
    TextView tvIndicator;

    /**
     * Replaced in onActivityCreated by the intent's "album" extra, which must be present because
     * the loop below iterates it.
     */
    private List<Album> album = new ArrayList<>();
    /**
     * Flat page list in album order; a page number is an index here, and each map needs a "src"
     * entry.
     */
    private List<Map> imgs = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        album = (List<Album>) getActivity().getIntent().getSerializableExtra("album");
        // Appending in album order is what lets the offset loop below sum img sizes to find a
        // page.
        for (Album item : album) {
            imgs.addAll(item.img);
        }
        // Keeps up to three pages on each side of the current one alive instead of rebuilding
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison suffices.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(getContext());
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(imgs.get(position).get("src").toString()), iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key object is the ImageView added in instantiateItem, so it can be removed
                // directly.
                container.removeView((View) object);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages are 0-based but shown 1-based: the third of ten images reads "3/10".
                tvIndicator.setText(position + 1 + "/" + imgs.size());
            }
        });

        // Convert album position and image index into a flat page index
        int p = getArguments().getInt("position");
        int index = getArguments().getInt("index");
        int currentItem=0;
        // Example: albums holding 2 and 3 images, position 1, index 1 gives 2 + 1 = 3, the fourth
        // page, shown as "4/5"; position must not exceed the album count.
        for (int i = 0; i < p; i++) {
            currentItem+=album.get(i).img.size();
        }
        currentItem+=index;

        viewPager.setCurrentItem(currentItem);
        // Page 0 is already current, so no onPageSelected sets the text.
        tvIndicator.setText(currentItem + 1 + "/" + imgs.size());
    }

    @OnClick(R.id.ivBack)
    public void backClick() {
        getFragmentManager().popBackStack();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_album;
    }
}
