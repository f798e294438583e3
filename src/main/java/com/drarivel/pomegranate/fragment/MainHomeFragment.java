/*
 * Shows a home feed: a RecyclerView whose header holds an auto-advancing banner pager and two
 * highlighted links, with rows taken from a "flow" list. obtainData requests the home payload and,
 * when errcode is 0, hands the map to init. init hides each header section and shows only those
 * present in the payload, then calls initBanner and replaces the adapter rows. onActivityCreated
 * creates the adapter and llHeader, so it must run before the first load, which it starts itself
 * through a posted runnable; pull-to-refresh and CollectArticleEvent reload the same way.
 */
package com.drarivel.pomegranate.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.ArticleActivity;
import com.drarivel.pomegranate.activity.BlogActivity;
import com.drarivel.pomegranate.activity.MatchDetailActivity;
import com.drarivel.pomegranate.activity.WebActivity;
import com.drarivel.pomegranate.adapter.MainHomeAdapter;
import com.drarivel.pomegranate.adapter.RecycleViewDivider;
import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.entity.NewsItem;
import com.drarivel.pomegranate.entity.Setting;
import com.drarivel.pomegranate.event.CollectArticleEvent;
import com.drarivel.pomegranate.net.AppService;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.FixedSpeedScroller;
import com.drarivel.pomegranate.widget.indicator.CirclePageIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home tab fragment; the icon, title and layout overrides at the end supply what IconFragment asks
 * of a tab.
 */
public class MainHomeFragment extends IconFragment {

    private Setting setting;
    /**
     * Runnable currently posted on the page indicator; it is kept so a later initBanner call can
     * cancel it before scheduling a new one.
     */
    private Runnable autoScroll;
    /**
     * Assigned in initBanner; the title-fetch callbacks use it to redraw banner pages once a title
     * arrives.
     */
    private ViewPager vpBanner;
    private List<Article> articles;
    private Article topArticle;
    private List<Match> matchs;
    private Match mNearBy;
    private List<Match> nearbyMatchs;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private MainHomeAdapter adapter;
    private LinearLayout llHeader;
    /**
     * 15dp in pixels, used for the banner text insets and for the gradient strip height (4 ×
     * padding, so 60dp).
     */
    private int padding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Computed here, before onActivityCreated and initBanner read it.
        padding = (int) CommonUtil.dp2px(15);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(),LinearLayoutManager.VERTICAL));

        // Starts with no rows; init fills it from the "flow" list.
        adapter=new MainHomeAdapter(new ArrayList<NewsItem>());
        recyclerView.setAdapter(adapter);

        // Inflated with a null parent and added as the adapter's header; init and initBanner look
        // up every header child by id inside this view.
        llHeader = (LinearLayout) inflater.inflate(R.layout.recycler_header_main_home,null);
        adapter.addHeaderView(llHeader);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NewsItem ni= MainHomeFragment.this.adapter.getItem(position);
                // An article opens the article, a blog the blog, and a race one trend entry of the
                // match, picked by trend_idx. Each type also needs its payload field to be set.
                if(ni.getItemType()==NewsItem.TYPE_ARTICLE && ni.article!=null){
                    Intent it=new Intent(getContext(),ArticleActivity.class);
                    it.putExtra("article",ni.article);
                    startActivity(it);
                }
                else if(ni.getItemType()==NewsItem.TYPE_BLOG && ni.blog!=null){
                    Intent it=new Intent(getContext(),BlogActivity.class);
                    it.putExtra("blog",ni.blog);
                    startActivity(it);
                }
                else if(ni.getItemType()==NewsItem.TYPE_RACE && ni.match!=null){
                    Intent it=new Intent(getContext(),WebActivity.class);
                    // trend_idx must be a valid index into trend, and that entry needs "title" and
                    // "content" values, or this line throws.
                    it.putExtra("title",ni.match.trend.get(ni.trend_idx).get("title").toString());
                    it.putExtra("html",ni.match.trend.get(ni.trend_idx).get("content").toString());
                    startActivity(it);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posting waits until the layout is attached, so the spinner is visible during the first
        // load, which starts here.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                obtainData();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout shows its own spinner on a pull, so only the request is needed here.
                obtainData();
            }
        });

    }


    public void obtainData() {
        // With no logged-in user the request is sent with an empty id.
        String id="";
        if(AppConfig.getLoginUser()!=null){
            id=AppConfig.getLoginUser().userid;
        }
        // Results are delivered on the main thread because init and the callbacks below change
        // views.
        RHttp.serve(AppService.class).appHome(id).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<Map>>() {
                    @Override
                    public void onNext(HttpResult<Map> res) {
                        super.onNext(res);
                        // A non-zero errcode leaves the header and rows as they were; the spinner
                        // is still cleared in onComplete.
                        if (res.errcode == 0) {
                            init(res.data);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // No onComplete follows an error; a spinner left on blocks the next pull.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });



    }

    /**
     * Expects "banner" as a list of maps, "top1" and "top2" as maps with title, type and id, and
     * "flow" as a list of maps with type, id and an optional trend_idx.
     */
    private void init(final Map data) {
        final FrameLayout flBanner= (FrameLayout) llHeader.findViewById(R.id.flBanner);
        // The three sections are hidden first, so a section missing from this response does not
        // keep showing the previous load's content; a null map leaves all three hidden.
        flBanner.setVisibility(View.GONE);
        final LinearLayout llTop1= (LinearLayout) llHeader.findViewById(R.id.llTop1);
        llTop1.setVisibility(View.GONE);
        final LinearLayout llTop2= (LinearLayout) llHeader.findViewById(R.id.llTop2);
        llTop2.setVisibility(View.GONE);

        if(data!=null){
            final List<Map> banners= (List<Map>) data.get("banner");
            final Map top1= (Map) data.get("top1");
            final Map top2= (Map) data.get("top2");
            List<Map> flow= (List<Map>) data.get("flow");

            if(banners!=null && banners.size()>0){
                flBanner.setVisibility(View.VISIBLE);
                initBanner(banners);
            }

            if(top1 != null){
                llTop1.setVisibility(View.VISIBLE);
                TextView tvTop1= (TextView) llHeader.findViewById(R.id.tvTop1);
                tvTop1.setText(top1.get("title").toString());
                final String type=top1.get("type").toString();
                ImageView iv1= (ImageView) llHeader.findViewById(R.id.ivImg1);
                // A "race" entry gets the dynamic icon and any other type gets the recommend icon,
                // but a click only acts on "race" and "article"; other types do nothing.
                iv1.setImageResource("race".equals(type)?R.drawable.ic_dynamic:R.drawable.ic_recommend);
                llTop1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is read when the user taps, from the map captured when init ran.
                        String id=top1.get("id").toString();
                        if("race".equals(type)){
                            Intent it=new Intent(getContext(),MatchDetailActivity.class);
                            it.putExtra("matchId",id);
                            startActivity(it);
                        }
                        else if("article".equals(type)){
                            Intent it=new Intent(getContext(),ArticleActivity.class);
                            it.putExtra("id",id);
                            startActivity(it);
                        }
                    }
                });
            }
            // Same handling as top1, for the second header slot.
            if(top2 != null){
                llTop2.setVisibility(View.VISIBLE);
                TextView tvTop2= (TextView) llHeader.findViewById(R.id.tvTop2);
                tvTop2.setText(top2.get("title").toString());
                final String type=top2.get("type").toString();
                ImageView iv2= (ImageView) llHeader.findViewById(R.id.ivImg2);
                iv2.setImageResource("race".equals(type)?R.drawable.ic_dynamic:R.drawable.ic_recommend);
                llTop2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id=top2.get("id").toString();
                        if("race".equals(type)){
                            Intent it=new Intent(getContext(),MatchDetailActivity.class);
                            it.putExtra("matchId",id);
                            startActivity(it);
                        }
                        else if("article".equals(type)){
                            Intent it=new Intent(getContext(),ArticleActivity.class);
                            it.putExtra("id",id);
                            startActivity(it);
                        }
                    }
                });
            }

            // A missing "flow" keeps the current rows, while an empty list clears them.
            if(flow!=null){
                List<NewsItem> flows=new ArrayList<>();
                for(Map m:flow){
                    // Every flow entry must carry "type" and "id"; a missing one throws here and
                    // the whole list is dropped.
                    NewsItem ni = new NewsItem(m.get("type").toString(),m.get("id").toString());
                    if(m.get("trend_idx")!=null){
                        // Gson reads numbers in this map as Double (2.0 becomes 2).
                        ni.trend_idx = ((Double) m.get("trend_idx")).intValue();
                    }
                    flows.add(ni);
                }
                // Replaces all rows at once rather than appending.
                adapter.setNewData(flows);
            }
        }
    }


    /**
     * Rebuilds the banner pager from this payload's list; a refresh installs a new adapter and a
     * new auto-scroll timer.
     */
    private void initBanner(final List<Map> banners){
        // banners without a title get it loaded from the item they point to
        for(final Map ba:banners){
            if(ba.get("title")==null||TextUtils.isEmpty(ba.get("title").toString())) {
                // An empty title is stored first so instantiateItem can always call toString on
                // it; "advertisement" entries, unknown types and entries with an empty id keep
                // this empty title.
                ba.put("title", "");
                final String type = ba.get("type").toString();
                final String id = ba.get("id").toString();
                if (TextUtils.isEmpty(id))
                    continue;

                if ("blog".equals(type)) {
                    RHttp.serve(InformationService.class).blog(id).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<HttpResult<Blog>>() {
                                @Override
                                public void onNext(HttpResult<Blog> res) {
                                    super.onNext(res);
                                    if (res.errcode == 0) {
                                        ba.put("title", res.data.title);
                                        // These results arrive on the main thread after this
                                        // method has assigned vpBanner and set its adapter.
                                        // Because getItemPosition returns POSITION_NONE, this
                                        // notify rebuilds the pages, so the fetched title appears.
                                        vpBanner.getAdapter().notifyDataSetChanged();
                                    }


                                }
                            });
                } else if ("race".equals(type)) {
                    RHttp.serve(MatchService.class).race(id).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<HttpResult<Match>>() {
                                @Override
                                public void onNext(HttpResult<Match> res) {
                                    super.onNext(res);
                                    if (res.errcode == 0) {
                                        ba.put("title", res.data.getTitle());
                                        vpBanner.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                }
                else if ("article".equals(type)) {
                    RHttp.serve(InformationService.class).article(id).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<HttpResult<Article>>() {
                                @Override
                                public void onNext(HttpResult<Article> res) {
                                    super.onNext(res);
                                    if (res.errcode == 0) {
                                        ba.put("title", res.data.title);
                                        vpBanner.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                }
                else if ("advertisement".equals(type)) {

                }
            }
        }

        vpBanner = (ViewPager) llHeader.findViewById(R.id.viewPager);
        // Keeps up to five pages on each side of the current one alive.
        vpBanner.setOffscreenPageLimit(5);
        // replace the ViewPager's private scroller to control the page switch speed
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(vpBanner.getContext(),
                    new AccelerateInterpolator());
            field.set(vpBanner, scroller);
            // The 300 ms duration is set on the installed scroller; if the reflection fails, the
            // stack trace is printed and the pager keeps its default scroller.
            scroller.setmDuration(300);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final CirclePageIndicator pageIndicator = (CirclePageIndicator) llHeader.findViewById(R.id.pageIndicator);

        vpBanner.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // repeat the banners so the pager can keep scrolling forward
                return banners.size()*1000;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so identity
                // comparison is enough.
                return view==object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Every page is treated as changed, so any notifyDataSetChanged recreates all live
                // pages with the current titles.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages map back onto the real list by modulo: with 3 banners, page 7 shows banner
                // 7 % 3 = 1.
                final Map banner=banners.get(position%banners.size());
                FrameLayout fl=new FrameLayout(container.getContext());
                ImageView iv=new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                fl.addView(iv);

                FrameLayout.LayoutParams lpOver=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                        ,padding*4, Gravity.BOTTOM);
                View vOver=new View(container.getContext());
                vOver.setBackgroundResource(R.drawable.bg_home_banner_gradient);
                fl.addView(vOver,lpOver);

                TextView tv=new TextView(container.getContext());
                tv.setText(banner.get("title").toString());
                tv.setMaxLines(2);
                tv.setTextSize(17);
                tv.setTextColor(Color.parseColor("#fefefe"));
                tv.setEllipsize(TextUtils.TruncateAt.END);
                FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                        , FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
                // Integer division truncates before the multiply. With padding 45 this gives 15 ×
                // 2 = 30, and with padding 40 it gives 13 × 2 = 26.
                tv.setPadding(padding,padding,padding,padding/3*2);
                fl.addView(tv,lp);

                container.addView(fl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each banner needs an "img" value, which passes through CommonUtil.dealUrl before
                // loading.
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(banner.get("img").toString()),iv);

                fl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type = banner.get("type").toString();
                        String id = banner.get("id").toString();
                        // An entry with an empty id is not clickable.
                        if (TextUtils.isEmpty(id))
                            return;

                        if ("blog".equals(type)) {
                            Intent it = new Intent(getContext(), BlogActivity.class);
                            it.putExtra("id", id);
                            startActivity(it);
                        } else if ("race".equals(type)) {
                            Intent it = new Intent(getContext(), MatchDetailActivity.class);
                            it.putExtra("matchId", id);
                            startActivity(it);
                        }
                        else if ("article".equals(type)) {
                            Intent it = new Intent(getContext(), ArticleActivity.class);
                            it.putExtra("id", id);
                            startActivity(it);
                        } else if ("advertisement".equals(type)) {
                            // For advertisements the id holds a URI, and it is opened with
                            // ACTION_VIEW by whatever app handles it.
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            it.setData(Uri.parse(id));
                            startActivity(it);
                        }
                    }
                });
                return fl;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pageIndicator.setViewPager(vpBanner);
        // The indicator gets the real banner count, since the pager reports 1000 times as many
        // pages.
        pageIndicator.setRealSize(banners.size());

        // Cancels the timer from an earlier load (null on the first call) so repeated refreshes
        // don't stack timers. The indicator is the same header view each time, so this reaches the
        // runnable posted on it before.
        pageIndicator.removeCallbacks(autoScroll);
        autoScroll=new Runnable() {
            @Override
            public void run() {
                // Moves one page forward with animation, then schedules itself again, giving a
                // 5-second cycle for as long as it is not removed.
                vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1, true);
                pageIndicator.postDelayed(this, 5000);
            }
        };
        pageIndicator.postDelayed(autoScroll,5000);

        pageIndicator.isLine=true;
    }


    @Override
    public int getIcon() {
        // Tab icon when unselected; getSelectIcon supplies the selected one.
        return R.mipmap.ic_main_home;
    }

    @Override
    public int getSelectIcon() {
        return R.mipmap.ic_main_home1;
    }

    @Override
    public String getTitle() {
        // Fixed label for this tab.
        return "首页";
    }

    @Override
    public int getLayout() {
        // Layout that holds the recyclerView and swipeRefreshLayout bound above.
        return R.layout.fragment_main_home;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectArticleEvent msg) {
        obtainData();
    }


}
