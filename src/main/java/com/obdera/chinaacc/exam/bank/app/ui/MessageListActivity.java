/*
 * Shows the user's questions in a pull-to-refresh XListView, from a local QuestionStore cache and
 * from network loads. loadData first shows the cached first page, then starts a QuestionLoader for
 * items 1–10. loadCallback sorts results by message.what and arg1. A replace result resets the
 * adapter; a more result adds the unanswered questions. Both are passed to
 * questionStore.saveQuestions with a request code, and the store posts that code back to
 * loadHandler. On REQUEST_MORE, loadHandler rereads the cache one page larger. loadedCount,
 * lastQuestionId and listAdapter are shared across these callbacks; lastQuestionId gates load-more
 * until a refresh clears it.
 */
package com.obdera.chinaacc.exam.bank.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.bank.R;
import com.obdera.chinaacc.exam.bank.faq.adapter.QuestionAdapter;
import com.obdera.chinaacc.exam.bank.faq.entity.QuestionEntity;
import com.obdera.chinaacc.exam.bank.faq.callback.LoadCallback;
import com.obdera.chinaacc.exam.bank.faq.data.QuestionStore;
import com.obdera.chinaacc.exam.bank.faq.loader.QuestionLoader;
import com.obdera.chinaacc.exam.bank.faq.view.XListView;
import com.obdera.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends AppBaseActivity implements XListView.Listener {
    private QuestionLoader questionLoader;// 加载器
    private ImageView leftButton;// 左侧返回按钮
    private XListView listView;// 列表
    /**
     * Snapshot of the cache taken by showQuestions, and the list the adapter starts with.
     */
    private ArrayList<QuestionEntity> questions;// 问题列表
    private QuestionAdapter listAdapter;// adater
    private TextView titleView;// 标题
    private QuestionStore questionStore;// 问题存储对象
    /**
     * Starts at one page (10) so showQuestions reads the first page from cache; REQUEST_MORE sets
     * it to what was cached.
     */
    private int loadedCount = PAGE_SIZE;// 本地已有数据个数
    private static final int PAGE_SIZE = 10;// 每页大小 10 条
    /**
     * Set only when a page comes back shorter than PAGE_SIZE and not empty; onLoadMore sends
     * requests only while it is empty, and onRefresh clears it.
     */
    private String lastQuestionId;
    /**
     * Doubles as the message what code that saveQuestions sends to loadHandler. Its value matches
     * PAGE_SIZE, but the two have nothing to do with each other.
     */
    private static final int REQUEST_INIT = 10;// 初始化加载 10
    private static final int REQUEST_MORE = 11;// 加载更多11
    @SuppressWarnings("unused")
    private static final int REQUEST_RESERVED = 12;// 预留 12
    /**
     * 问题请求结果的回调
     */
    private LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onResult(Message message) {
            // what 0 carries data; both -2 and 1 end in the same failure toast.
            switch (message.what) {
                case 0:
                    Bundle data = message.getData();
                    // arg1 tells which result came back: 2 replaces the first page, and 1 is a
                    // load-more result that also carries unanswered questions.
                    switch (message.arg1) {
                        case 2:
                            // 替换列表数据
                            List<QuestionEntity> myQuestions = (List<QuestionEntity>)data.getSerializable("myque");
                            // The adapter is still null when the cache was empty at showQuestions,
                            // so an empty one is attached here before setData.
                            if (listAdapter == null) {
                                listAdapter = new QuestionAdapter(mContext, new ArrayList<QuestionEntity>());
                                listView.setAdapter(listAdapter);
                            }
                            // showQuestions hides the list when the cache is empty; a result makes
                            // it visible again.
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.setData(myQuestions);
                            // A page shorter than PAGE_SIZE means nothing more to fetch. For
                            // example, 7 items turn off pull-to-load and store the 7th item's id,
                            // while exactly 10 keep it on.
                            if (myQuestions.size() < PAGE_SIZE) {
                                listView.setPullLoadEnable(false);
                                if (!myQuestions.isEmpty()) {
                                    lastQuestionId = myQuestions.get(myQuestions.size() - 1).getId();
                                }
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // loadHandler takes no action for REQUEST_INIT, so saving here only
                            // updates the cache.
                            questionStore.saveQuestions(myQuestions, loadHandler, REQUEST_INIT);
                            break;
                        case 1:
                            // 合并我的问题与未回答的问题
                            List<QuestionEntity> moreQuestions = (List<QuestionEntity>)data.getSerializable("myque");
                            List<QuestionEntity> noAnswer = (List<QuestionEntity>)data.getSerializable("noanswer");
                            // The page-size test uses the user's own questions alone, before the
                            // unanswered ones are added.
                            if (moreQuestions.size() < PAGE_SIZE) {
                                listView.setPullLoadEnable(false);
                                if (!moreQuestions.isEmpty()) {
                                    lastQuestionId = moreQuestions.get(moreQuestions.size() - 1).getId();
                                }
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // addAll modifies the received list itself; the unanswered items are
                            // cached along with it but take no part in the size test.
                            moreQuestions.addAll(noAnswer);
                            questionStore.saveQuestions(moreQuestions, loadHandler, REQUEST_MORE);
                            break;
                        case 3:
                            // 未回答的问题列表
                            List<QuestionEntity> noAnswerOnly = (List<QuestionEntity>)data.getSerializable("noanswer");
                            break;
                        default:
                            break;
                    }
                    break;
                case -2:

                    Toast.makeText(mContext, "网络异常 提交失败 请稍后重试 ", Toast.LENGTH_SHORT).show();
                    break;
                case 1:

                    Toast.makeText(mContext, "网络异常 提交失败 请稍后重试 ", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_MORE:
                    ArrayList<QuestionEntity> questions =
                            questionStore.getCachedQuestions(String.valueOf(loadedCount + PAGE_SIZE));
                    loadedCount = questions.size();
                    listAdapter.setData(questions);
                // The REQUEST_MORE case falls through into default, which only breaks.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void setContentLayout() {
        super.setContentLayout();
        setContentView(R.layout.activity_setting_message);

    }

    @Override
    protected void initSubViews() {
        super.initSubViews();
        // loadData, showQuestions and both callbacks use questionStore, so it must be created
        // before any of them run.
        questionStore = new QuestionStore(mContext);

    }

    @Override
    protected void bindViews() {
        super.bindViews();
        titleView = (TextView)this.findViewById(R.id.public_title);
        leftButton = (ImageView)findViewById(R.id.public_title_left);
        showTitleBar();
        listView = (XListView)findViewById(R.id.xv_faq_list);
        listView.setPullRefreshEnable(true);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        leftButton.setOnClickListener(this);
        listView.setListener(this, R.id.xv_faq_list);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The cache is shown before the network request, so stored questions appear while the
        // first page loads.
        showQuestions();
        requestQuestions(REQUEST_INIT, null, null);

    }

    private void requestQuestions(int requestType, String startIndex, String endIndex) {
        QuestionEntity question = new QuestionEntity();
        switch (requestType) {
            case REQUEST_INIT:
                // The first page is always the range "1" to "10" with an empty keyword.
                question.setStartIndex("1");
                question.setEndIndex(PAGE_SIZE + "");
                question.setKeyword("");
                questionLoader = new QuestionLoader(mContext, loadCallback, question);
                questionLoader.start();
                break;
            case REQUEST_MORE:
                // Load-more passes the caller's range plus the last question id held by the store.
                question.setStartIndex(startIndex);
                question.setEndIndex(endIndex);
                question.setKeyword("");
                question.setLastId(questionStore.getLastQuestionId());
                questionLoader = new QuestionLoader(mContext, loadCallback, question);
                questionLoader.start();
                break;
            default:
                break;
        }
    }

    /**
     * 在列表中显示问题
     */
    private void showQuestions() {
        // The count is passed as text and limits how many cached questions are returned; on the
        // first call it is 10.
        questions = questionStore.getCachedQuestions(String.valueOf(loadedCount));
        // 如果问题为空
        if (questions == null || questions.isEmpty()) {
            // 不能进行加载
            this.listView.setPullLoadEnable(false);
            // 不显示列表
            this.listView.setVisibility(View.GONE);
        } else {
            // The adapter is built only once; later results replace its data through setData.
            if (listAdapter == null) {
                listAdapter = new QuestionAdapter(mContext, questions);
                listView.setAdapter(listAdapter);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.public_title_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    private void showTitleBar() {
        titleView.setText("消息");
        titleView.setVisibility(View.VISIBLE);
        leftButton.setImageDrawable(getResources().getDrawable(R.drawable.setting_titlebar_left_button));
        leftButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // 停止刷新
        listView.stopRefresh();
        // the list starts again from its first page: load more works again
        lastQuestionId = null;
        // 请求问题
        requestQuestions(REQUEST_INIT, null, null);
    }

    /**
     * Asks for the range from loadedCount to loadedCount + 10, for example "10" to "20" after the
     * first page. Once a short page sets lastQuestionId, further calls do nothing until onRefresh
     * clears it.
     */
    @Override
    public void onLoadMore() {
        // 当问题id为空时
        if (StringUtil.isEmpty(lastQuestionId)) {
            // 加载更多
            requestQuestions(REQUEST_MORE, loadedCount + "", (loadedCount + PAGE_SIZE) + "");
        }
    }
}
