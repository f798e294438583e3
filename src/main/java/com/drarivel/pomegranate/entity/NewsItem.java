/*
 * Feed entry that refers to an article, blog or race by type and id, and loads the referenced
 * object on demand. getItemType maps the type string to a view type for a multi-type list adapter.
 * fillData reports an entry whose object is already present at once. Otherwise it requests the
 * object from the matching service, stores it in the field, and then calls the listener on the
 * Android main thread.
 */
package com.drarivel.pomegranate.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class NewsItem implements MultiItemEntity {

    /**
     * View-type codes returned by getItemType.
     */
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_BLOG = 2;
    public static final int TYPE_RACE = 3;

    /**
     * Read only as "blog" or "race". Any other value, null included, is treated as an article.
     */
    public String type;
    public String id;
    public Article article;
    public Blog blog;
    public Match match;
    public int trend_idx;

    public NewsItem(String type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public int getItemType() {
        // String equals on the literal tolerates a null type, which falls through to TYPE_ARTICLE.
        return "blog".equals(type) ? TYPE_BLOG : "race".equals(type) ? TYPE_RACE : TYPE_ARTICLE;
    }

    public interface NewsListener {
        void complete(NewsItem newsItem);
    }

    /**
     * Does nothing when the listener is null. A loaded object produces a synchronous callback.
     * Otherwise the listener runs only from the request's onNext, so it hears nothing if no result
     * arrives.
     */
    public void fillData(NewsListener listener) {
        if (listener != null) {
            switch (getItemType()) {
                case TYPE_RACE:
                    if (match != null) {
                        listener.complete(NewsItem.this);
                    } else {
                        // observeOn moves the result handling to the main thread, so the field
                        // write and the callback both happen there.
                        RHttp.serve(MatchService.class)
                                .race(id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<HttpResult<Match>>() {
                                    @Override
                                    public void onNext(HttpResult<Match> res) {
                                        // The superclass handler runs before the result is stored
                                        // and reported.
                                        super.onNext(res);
                                        // Storing the result lets later calls answer at once. A
                                        // null data leaves the field null, so the next call
                                        // fetches again.
                                        match = res.data;
                                        listener.complete(NewsItem.this);
                                    }
                                });
                    }
                    break;
                case TYPE_BLOG:
                    if (blog != null) {
                        listener.complete(NewsItem.this);
                    } else {
                        // Same flow as the race branch, for blogs via InformationService.
                        RHttp.serve(InformationService.class)
                                .blog(id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<HttpResult<Blog>>() {
                                    @Override
                                    public void onNext(HttpResult<Blog> res) {
                                        super.onNext(res);
                                        blog = res.data;
                                        listener.complete(NewsItem.this);
                                    }
                                });
                    }
                    break;
                case TYPE_ARTICLE:
                    if (article != null) {
                        listener.complete(NewsItem.this);
                    } else {
                        // Same flow again, for articles via InformationService.
                        RHttp.serve(InformationService.class)
                                .article(id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<HttpResult<Article>>() {
                                    @Override
                                    public void onNext(HttpResult<Article> res) {
                                        super.onNext(res);
                                        article = res.data;
                                        listener.complete(NewsItem.this);
                                    }
                                });
                    }
                    break;
            }
        }
    }
}
