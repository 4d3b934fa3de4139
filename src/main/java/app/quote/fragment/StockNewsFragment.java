/*
 * Lists news headlines for the contract saved under "hyinfo". initData attaches a NewsPresenter
 * and asks it to load. The fragment acts as that presenter's NewsView: getNewsQuery builds the
 * query from the contract's market and code with type 2, and showNews puts the returned titles
 * into the list adapter. onDestroy detaches the presenter before the base teardown.
 */
package app.quote.fragment;

import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsQuery;
import com.sellalia.news.NewsTitle;
import com.sellalia.news.NewsView;

import java.util.List;

/**
 * 当前股票（hyinfo）的新闻标题列表
 */
public class StockNewsFragment extends BaseFragment implements NewsView {

    private BaseListAdapter<NewsTitle> newsAdapter;
    private NewsPresenter<StockNewsFragment> newsPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_news;
    }

    @Override
    protected void initViews() {
        ListView newsList = rootView.findViewById(R.id.lv_news);
        newsAdapter = new BaseListAdapter<NewsTitle>(context, R.layout.ql_item_listview_news_title2) {
            @Override
            protected void convert(ViewHolder holder, NewsTitle newsTitle) {
                holder.setText(R.id.tv_label, newsTitle.title);
                holder.setText(R.id.tv_date, newsTitle.date);
            }
        };
        newsList.setAdapter(newsAdapter);
    }

    @Override
    protected void initData() {
        newsPresenter = new NewsPresenter<>(this);
        newsPresenter.attach();
        newsPresenter.loadNews();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that comes before initData has created the presenter.
        if (newsPresenter != null) {
            newsPresenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void showNews(List<NewsTitle> newsTitles) {
        newsAdapter.setData(newsTitles);
    }

    @Override
    public NewsQuery getNewsQuery() {
        String hyInfo = app.spUtils.getString("hyinfo");
        // With no saved contract the query is null.
        if (TextUtils.isEmpty(hyInfo)) {
            return null;
        }
        ZxStockInfo stock = new Gson().fromJson(hyInfo, ZxStockInfo.class);
        NewsQuery query = new NewsQuery();
        query.market = stock.market;
        query.code = stock.zqdm;
        query.type = 2;
        return query;
    }
}
