/*
 * Shows a draggable list of publish items, each either an editable text block or an image. The
 * constructor maps each item's type to a layout through a MultiTypeDelegate, and convert binds
 * each row according to that type. Text rows write every edit straight back into the item's
 * content, so the list itself always holds the current text.
 */
package com.drarivel.pomegranate.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.PublishItem;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.List;

public class PublishAdapter extends BaseItemDraggableAdapter<PublishItem, BaseViewHolder> {

    public PublishAdapter(List data) {
        super(data);

        setMultiTypeDelegate(new MultiTypeDelegate<PublishItem>() {
            @Override
            protected int getItemType(PublishItem entity) {
                return entity.getItemType();
            }
        });

        getMultiTypeDelegate()
                .registerItemType(PublishItem.TEXT, R.layout.item_publish_text)
                .registerItemType(PublishItem.IMG, R.layout.item_publish_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PublishItem item) {
        switch (helper.getItemViewType()){
            case PublishItem.TEXT:
                EditText et=(EditText)helper.getView(R.id.et);
                // A reused row still holds the watcher of the item it showed before.
                if (et.getTag() instanceof TextWatcher)
                    et.removeTextChangedListener((TextWatcher) et.getTag());
                // The old watcher is removed before setText so that filling in this item's text is
                // not written into the previous item. The new watcher is added afterwards so the
                // fill does not trigger it.
                helper.setText(R.id.et,item.content);
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        item.content=s.toString();
                    }
                };
                et.addTextChangedListener(watcher);
                // The watcher is stored in the tag so that the next bind of this EditText can find
                // and remove it.
                et.setTag(watcher);
                break;
            case PublishItem.IMG:
                ImageView iv=(ImageView)helper.getView(R.id.img);
                // The item's image path passes through CommonUtil.dealUrl before ImageLoader loads
                // it into the row.
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(item.img),iv);
                break;
            // Unregistered types get no binding.
            default:
                break;
        }

    }
}
