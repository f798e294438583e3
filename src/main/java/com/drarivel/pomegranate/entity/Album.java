/*
 * Album data with its image maps. It also has helpers that turn those maps into processed image
 * URLs: a capped list for a home view, and a full list for one album.
 */
package com.drarivel.pomegranate.entity;

import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Album extends BaseEntity {
    public String id;
    public String title;
    public List<Map> img;
    public String race;
    public List<String> fav_user;

    /**
     * Builds at most three URLs. The first pass takes images flagged as_poster across all albums
     * in order. The second pass tops up with unflagged images. If three posters exist, the second
     * pass never runs. Each img map must hold a boolean as_poster and a src entry.
     */
    public static List<String> getHomeAlbum(List<Album> albums) {
        List<String> srcs = new ArrayList<>();
        for (Album a : albums) {
            for (Map map : a.img) {
                // The cast unboxes the map value, so as_poster must be present and boolean for
                // every image.
                if ((boolean) map.get("as_poster")) {
                    srcs.add(CommonUtil.dealUrl(map.get("src").toString()));
                    if (srcs.size() == 3) {
                        return srcs;
                    }
                }
            }
        }
        //求图片数量凑齐3张
        for (Album a : albums) {
            // This loop skips poster images, so nothing taken in the first pass is added twice.
            for (Map map : a.img) {
                if ((boolean) map.get("as_poster")) {
                    continue;
                }
                srcs.add(CommonUtil.dealUrl(map.get("src").toString()));
                if (srcs.size() == 3) {
                    return srcs;
                }
            }
        }
        return srcs;
    }

    /**
     * Returns every image of one album in list order, with no cap and no poster filtering.
     */
    public static ArrayList<String> getImgs(Album a) {
        ArrayList<String> imgs = new ArrayList<>();
        for (Map map : a.img) {
            imgs.add(CommonUtil.dealUrl(map.get("src").toString()));
        }
        return imgs;
    }
}
