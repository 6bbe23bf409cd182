/*
 * Shows one author's page: a header with author details above a paged list of the author's videos,
 * plus a title bar whose title appears as the header scrolls away. createListView inflates the
 * root layout and wires the title bar and the violation panel. onListViewCreated attaches the
 * header and the adapter, and createDataLoader fetches the author portal for the qid. Each parsed
 * page may replace authorInfo and appends videos to the list passed to adapter.setItems in
 * onLoadStart. It then calls updateViews, which chooses between the info header and the violation
 * panel before requestLoad(true). Results from opened videos update matching entries in that same
 * list.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.base.dataloader.RequestOptions;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.parser.VideoListParser;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.video.ActivityResultParser;
import com.dalvavex.video.video.VideoFragmentCallback;
import com.dalvavex.video.videodetails.request.TopicRequest;
import com.dalvavex.video.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediaPublisherFragment extends BaseListFragment implements AdapterView.OnItemClickListener,
        MediaPublisherInfoView.ActionListener, VideoFragmentCallback {

    private static final String TAG = MediaPublisherFragment.class.getSimpleName();

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;

    private static final String ARG_QID = "qid";
    /**
     * 67dp is converted to pixels once, at class load. Scrolling the header at least this far
     * shows the title.
     */
    private static final int TITLE_SCROLL_THRESHOLD = DensityUtil.dip2px(67.0F);

    private MediaPublisherAdapter adapter;
    private String qid;
    /**
     * Created in the constructor and never reassigned. The adapter gets it in onLoadStart, the
     * loader appends to it, and releaseResources clears it.
     */
    private List<VideoResInfo> videos;
    private MediaResInfo authorInfo;
    private MediaPublisherInfoView infoView;

    private int verified;
    private CommonTitleBar titleBar;
    private RelativeLayout violationView;
    private TextView cancelFocusView;    // 点击取消关注的按钮

    public MediaPublisherFragment() {
        videos = new ArrayList<>();
    }

    /**
     * The qid goes into the arguments Bundle, so it is kept when the system recreates the
     * fragment. onCreate reads it back from there.
     */
    public static MediaPublisherFragment newInstance(String qid) {
        MediaPublisherFragment fragment = new MediaPublisherFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QID, qid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows take list positions. With the one header added here, position 0 is the
        // author header and is ignored, and position 1 is the first video.
        if (position < ((ListView) parent).getHeaderViewsCount()) {
            return;
        }
        Object obj = parent.getItemAtPosition(position);
        if (obj != null && obj instanceof VideoResInfo) {
            // The video screen is started on the activity. Its result arrives in
            // MediaPublisherActivity.onActivityResult, which forwards it to this fragment.
            VideoNavigator.startVideoForResult(getActivity(), (VideoResInfo) obj, 0, "userlist");
            StatReporter.onClickEvent(getActivity(), "scream_click", ((VideoResInfo) obj).videoId, "click", "profile");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        qid = getArguments().getString(ARG_QID);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(TAG, "onResume");
        if (getUserVisibleHint()) {
            onTitleClicked();
        }
    }

    protected void onTitleClicked() {

    }

    @Override
    protected AbsListView createListView() {
        // The same rootContainer instance is returned later by createCustomContainer.
        rootContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_publisher, null, false);
        titleBar = rootContainer.findViewById(R.id.common_titlebar_layout);
        titleBar.setRightTxt(AppContextHolder.getContext().getResources().getString(R.string.focus));
        // The title stays hidden until the header is scrolled past the threshold or out of
        // view.
        titleBar.setRightTxtVisible(View.GONE);
        titleBar.setTitleTxtVisible(View.GONE);

        titleBar.setTitleBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the right-text click is handled. Other title bar clicks do nothing.
                switch (v.getId()) {
                    case R.id.title_bar_right_text:
                        onFocusClick();
                        break;
                }
            }
        });

        ListView listView = rootContainer.findViewById(R.id.common_list_view);

        violationView = rootContainer.findViewById(R.id.author_violation);
        // The cancel button inside the violation panel runs the same toggleFocus as the title
        // bar's right text.
        cancelFocusView = violationView.findViewById(R.id.cancel_focus);
        cancelFocusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFocus();
            }
        });

        return listView;
    }

    @Override
    protected ViewGroup createCustomContainer() {
        return rootContainer;
    }

    @Override
    protected void onListViewCreated(AbsListView listView) {
        listView.setOnItemClickListener(this);
        adapter = new MediaPublisherAdapter(getActivity(), new MediaPublisherItemTypeProvider());
        View headerView = createHeaderView();
        infoView = (MediaPublisherInfoView) headerView;
        // The header stays hidden until updateViews receives author info whose onlineStatus is 1.
        infoView.setVisibility(View.GONE);

        ((ListView) listView).addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onLoadStart() {
        if (adapter != null) {
            // The adapter is given the fragment's own list, so later appends reach it through that
            // list.
            adapter.setItems(videos);
        }
    }

    private View createHeaderView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_publisher_header, null, false);
    }

    @Override
    protected void releaseResources() {
        videos.clear();
        customContainer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected DataLoader createDataLoader() {
        NetDataLoader dataLoader;
        // The portal URL is built from the qid and an empty second argument.
        dataLoader = new NetDataLoader(new TopicRequest(UrlBuilder.getAuthorPortalUrl(qid, "")), RequestOptions.create()) {
            @Override
            protected void onDataParsed(JSONObject response, int what) {
                // authorInfo is replaced only when the response carries data.authorInfo. Otherwise
                // the previous value is kept.
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    JSONObject jsonObject = data.optJSONObject("authorInfo");
                    if (jsonObject != null) {
                        authorInfo = new MediaResInfo();
                        authorInfo.parse(jsonObject);
                    }
                }

                List<VideoResInfo> videoList;
                // With paging on, each page's parsed videos are appended. A null or empty page
                // leaves the list unchanged.
                videoList = VideoListParser.parseVideos(response);

                if (videoList != null && !videoList.isEmpty()) {
                    if (videos != null) {
                        videos.addAll(videoList);
                    }
                }

                updateViews();
            }

            @Override
            public boolean isEmpty() {
                // Emptiness is judged on the accumulated list, not on the last response.
                return videos.isEmpty();
            }

            @Override
            protected void onError(int what) {
                // Errors also go through updateViews, so the views refresh with whatever has
                // loaded so far.
                updateViews();
            }
        };
        dataLoader.setCacheEnabled(true);
        dataLoader.setPaged(true);
        return dataLoader;
    }

    private void updateViews() {
        // The response may arrive after the activity is gone or finishing. In that case no view is
        // touched and no reload is requested.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (authorInfo != null) {
            // onlineStatus 1 shows the header bound to the author, and 0 shows the violation panel
            // and drops the listView reference. Any other value changes neither view.
            if (authorInfo.onlineStatus == 1) {
                // 显示作者信息
                violationView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
                infoView.bind(authorInfo);
                titleBar.setTitle(authorInfo.authorName);
            } else if (authorInfo.onlineStatus == 0) {
                // 显示违规信息
                listView = null;
                violationView.setVisibility(View.VISIBLE);
            }
        } else {
            // 没有作者信息
            videos.clear();
        }
        // Reached in every branch past the guard, including the one where the video list was just
        // cleared.
        requestLoad(true);
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return "DC_media_publisher";
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // firstVisibleItem 0 means the header row is at least partly on screen. Any other value
        // means it has scrolled fully away, so the title is shown.
        if (firstVisibleItem == 0) {
            View firstView = view.getChildAt(0);
            if (firstView != null && firstView instanceof MediaPublisherInfoView) {
                // 记录头部的滚动距离和高度
                mScrollY = - firstView.getTop();
                mHeaderHeight = firstView.getHeight();
                // The scroll distance is the negated header top. For example, a top of -120 gives
                // 120, which is then compared with the threshold.
                updateTitleAlpha(mScrollY);
                Logger2.debug(TAG, "onScroll: firstView:" + firstView + ",firstView top:" + firstView.getTop() + ",mScrollY:" + mScrollY + ",mHeaderHeight:" + mHeaderHeight);
            }
        } else {
            // 头部已完全滚出屏幕
            titleBar.setTitleTxtVisible(View.VISIBLE);
        }
    }

    private int mScrollY = 0;
    private int mHeaderHeight = 0;

    private void updateTitleAlpha(int scrollY) {
        Logger2.debug(TAG, "setBackgroundAlpha: scrollY:" + scrollY);
        // With a 201px threshold, scrollY 100 gives a ratio of about 0.5, which hides the title,
        // and scrollY 201 gives 1.0, which shows it.
        float ratio = scrollY * 1.0f / TITLE_SCROLL_THRESHOLD;
        if (ratio >= 1.0) {
            titleBar.setTitleTxtVisible(View.VISIBLE);
        } else {
           // Below the threshold the right text is hidden along with the title.
           titleBar.setRightTxtVisible(View.GONE);
           titleBar.setTitleTxtVisible(View.GONE);
        }
    }

    @Override
    public void onFocusClick() {
        toggleFocus();
    }

    @Override
    public void onMoreClick() {

    }

    private void toggleFocus() {

    }

    @Override
    protected boolean isFooterEndEnabled() {
        return true;
    }

    @Override
    public void onNetworkStatusChanged(boolean available) {
        if (available) {
            retryLoadIfFailed();
        }
    }

    private void retryLoadIfFailed() {
        if (dataLoader != null) {
            // A regained network triggers loadData only while the loader reports state 2.
            if (dataLoader.getLoadState() == 2) {
                loadData();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parser returns null for results that carry no video. A non-null result is merged
        // into the list.
        VideoResInfo videoResInfo = ActivityResultParser.parse(this, requestCode, resultCode, data);
        if (videoResInfo != null) {
            onVideoUpdated(videoResInfo);
        }
    }

    @Override
    public void onVideoUpdated(VideoResInfo videoResInfo) {
        // update returns true when the list was changed, and only then is a reload requested.
        if (ActivityResultParser.update(videos, videoResInfo, false)) {
            requestLoad(true);
        }
    }
}
