/*
 * Shows a reply thread whose first row is the parent comment and whose other rows are its replies,
 * with close, like and send buttons handled in onClick. newInstance stores its values in fields
 * and builds a CommentController from key and video for posting and liking. The replies the
 * comment already carries show first, and loadReplies then replaces them with the server's first
 * page. Closing and scroll states go to the CommentListener set through setListener.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.videodetails.CommentApi;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.request.CommentRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The replies to one comment over the details list: the comment with its likes, its replies
 * (loaded from the server), and an input that posts a reply.
 */
public class CommentSubListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * The video's page URL. It serves as the comment request's url, the parser's cache prefix and
     * the prefix of the like counter.
     */
    private String key;
    private CommentsDecodeBean.Comment comment;
    private boolean focus;
    private CommentController controller;
    private CommentListener listener;
    /**
     * Index 0 is the parent comment and the rest are replies; onDataParsed and the send callback
     * both keep that order.
     */
    private final List<CommentsDecodeBean.Comment> replies = new ArrayList<CommentsDecodeBean.Comment>();
    private BaseListAdapter<CommentsDecodeBean.Comment> adapter;
    private TextView likeView;
    private EditText inputView;
    private NetDataLoader loader;

    public static CommentSubListFragment newInstance(String key, CommentsDecodeBean.Comment comment, boolean focus, VideoResInfo video) {
        CommentSubListFragment fragment = new CommentSubListFragment();
        fragment.key = key;
        fragment.comment = comment;
        fragment.focus = focus;
        fragment.controller = new CommentController(key, video);
        return fragment;
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comment_sub_list, container, false);
        root.findViewById(R.id.comment_sub_close).setOnClickListener(this);
        root.findViewById(R.id.comment_sub_send).setOnClickListener(this);
        likeView = root.findViewById(R.id.comment_sub_like);
        likeView.setOnClickListener(this);
        inputView = root.findViewById(R.id.comment_sub_input);
        ListView listView = root.findViewById(R.id.comment_sub_list);
        adapter = new BaseListAdapter<CommentsDecodeBean.Comment>(getActivity(), replies, R.layout.comment_sub_item) {
            @Override
            public void convert(ViewHolder holder, CommentsDecodeBean.Comment item) {
                // With no user, the placeholder name is shown; otherwise the nickname, or the user
                // name when the nickname is empty.
                holder.setText(R.id.tv_username, item.user == null ? getString(R.string.comment_no_nickname)
                        : !TextUtils.isEmpty(item.user.nickName) ? item.user.nickName : item.user.userName);
                holder.setText(R.id.tv_message, item.message);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Without a comment the list stays empty, the like count is not set and nothing is loaded.
        if (comment != null) {
            replies.add(comment);
            replies.addAll(comment.subComments);
            likeView.setText(comment.likes);
            loadReplies();
        }
        if (focus) {
            inputView.requestFocus();
        }
        return root;
    }

    private void loadReplies() {
        // Page 1 with version "0" is the first load, and the comment id as pid asks for that
        // comment's replies.
        loader = new NetDataLoader(new CommentRequest(key, 1, "0", comment.commentId)) {
            @Override
            protected void onDataParsed(JSONObject json, int mode) {
                CommentsDecodeBean bean = new CommentsDecodeBean();
                // With the prefix set, the parser can merge locally kept like counts stored under
                // key + commentId.
                bean.setCachePrefix(key);
                bean.parseComments(json);
                // An empty answer keeps the replies the comment carried. A null adapter means the
                // view is gone, so the result is dropped.
                if (!bean.comments.isEmpty() && adapter != null) {
                    replies.clear();
                    replies.add(comment);
                    replies.addAll(bean.comments);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onError(int errorCode) {
            }

            @Override
            public boolean isEmpty() {
                // A size of 1 or less means only the parent row is present.
                return replies.size() <= 1;
            }
        };
        loader.loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment_sub_close) {
            if (listener != null) {
                // An empty key and a null comment tell the listener to close this list.
                listener.onReplyClick("", null, false);
            }
        } else if (id == R.id.comment_sub_like) {
            controller.vote(getActivity(), comment, new Runnable() {
                @Override
                public void run() {
                    // After the vote, the count is read again through mergeCounter under key +
                    // commentId, so the shown number matches what the parser merges.
                    comment.likes = CommentApi.mergeCounter(key + comment.commentId, comment.likes);
                    likeView.setText(comment.likes);
                }
            });
        } else if (id == R.id.comment_sub_send) {
            final String message = inputView.getText().toString().trim();
            // Blank or whitespace-only input sends nothing.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            controller.postComment(comment, message, new CommentApi.CommentCallback() {
                @Override
                public void onResult(JSONObject json) {
                    // adapter is null after onDestroyView, so a late answer does not touch a view
                    // that is gone.
                    if (adapter == null) {
                        return;
                    }
                    // A missing body, or an errno other than 0 (an absent errno counts as -1), is
                    // a failure.
                    if (json == null || json.optInt("errno", -1) != 0) {
                        ToastUtil.showShort(getActivity(), R.string.comment_post_fail);
                        return;
                    }
                    CommentsDecodeBean.Comment reply = new CommentsDecodeBean.Comment();
                    reply.message = message;
                    // The new reply goes at index 1, just under the parent, and holds only its
                    // text. Having no user, it shows under the placeholder name.
                    replies.add(1, reply);
                    adapter.notifyDataSetChanged();
                    inputView.setText("");
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listener != null) {
            listener.setScrollState(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loader != null) {
            // Cancels a reply load still running when the view is destroyed.
            loader.cancel();
        }
        adapter = null;
    }
}
