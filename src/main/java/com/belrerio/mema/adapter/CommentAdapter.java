/*
 * Binds each Comment to an item_comment row: avatar with an optional pendant frame, creation time,
 * author name with an optional @-mention, the body in an expandable text view, a translate toggle
 * and a strip of certification icons. BaseQuickAdapter calls convert for every row it binds, and
 * because rows are reused, each branch sets both the content and the visibility of its views. Name
 * taps reach the screen only through the OnClickListener passed to setOnClickListener, so it must
 * be set before rows bind for the taps to be wired.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.Comment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

    /**
     * Context given by the caller; convert uses it only to build and size the certification icons,
     * while the rest of the binding uses the adapter's getContext().
     */
    private final Context context;

    public CommentAdapter(Context context) {
        super(R.layout.item_comment);
        this.context = context;
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callbacks for taps in a row: onClickNickName gets the author's shown name and user id, and
     * onClickAtName gets the mentioned user's id from getPersonUserId.
     */
    public interface OnClickListener {
        void onClickNickName(String userName, long userId);

        void onClickAtName(long userId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Comment comment) {
        ImageView ivPendant = baseViewHolder.getView(R.id.iv_avatar_pendant);
        //显示头像和头像挂件
        CircleImageView ivAvatar = baseViewHolder.getView(R.id.iv_avatar);
        // An empty pendant URL and one that starts with Constant.defaultPendant are handled alike:
        // the avatar gets a 2 dp border and the pendant view goes INVISIBLE, which keeps its space
        // so the avatar does not move.
        if (TextUtils.isEmpty(comment.getPendantUrl())) {
            //没穿挂件
            ivAvatar.setBorderColor(getContext().getResources().getColor(R.color.line_colors));
            ivAvatar.setBorderWidth(AppUtils.dipToPx(getContext(), 2));
            ivPendant.setVisibility(View.INVISIBLE);
        } else if (comment.getPendantUrl().startsWith(Constant.defaultPendant)) {
            //系统默认头像挂件
            ivAvatar.setBorderColor(getContext().getResources().getColor(R.color.line_colors));
            ivAvatar.setBorderWidth(AppUtils.dipToPx(getContext(), 2));
            ivPendant.setVisibility(View.INVISIBLE);
        } else {
            // A custom pendant is loaded over the avatar and the border is set to 0, so only the
            // pendant frames the avatar.
            GlideUtils.loadImgByUrl(getContext(), ivPendant, comment.getPendantUrl());
            ivAvatar.setBorderWidth(0);
            ivPendant.setVisibility(View.VISIBLE);
        }
        GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar, comment.getHeaderUrl());


        final TextView tvTime = baseViewHolder.getView(R.id.tv_time);
        ExpandableTextView tvDesc = baseViewHolder.getView(R.id.tv_desc);
        // The collapse, expand and link labels of the expandable view come from string resources
        // and are set again on every bind.
        tvDesc.setContractString(getContext().getResources().getString(R.string.pack_up));
        tvDesc.setExpandString(getContext().getResources().getString(R.string.expand_1));
        tvDesc.setWebLink(getContext().getResources().getString(R.string.web_link));

        tvTime.setText(DateUtils.convertTo(comment.getCreateDate(),getContext()));

        TextView mTvName = baseViewHolder.getView(R.id.tv_name);
        TextView tvAtName = baseViewHolder.getView(R.id.tv_at_name);
        String showName = comment.getNickName();
        String atName = comment.getPersonNickName();
        // The mention is cleared as well as hidden, so a reused row shows no earlier @name; a
        // non-empty name such as Ann is shown as @Ann.
        if (TextUtils.isEmpty(atName)) {
            tvAtName.setText("");
            tvAtName.setVisibility(View.GONE);
        } else {
            tvAtName.setText("@" + atName);
            tvAtName.setVisibility(View.VISIBLE);
        }
        mTvName.setText(showName);
        // Only a screen that sets a listener makes the names clickable; otherwise a tap goes to
        // the row.
        if (onClickListener != null) {
            mTvName.setOnClickListener(v -> onClickListener.onClickNickName(showName, comment.getUserId()));
            tvAtName.setOnClickListener(v -> onClickListener.onClickAtName(comment.getPersonUserId()));
        }

        TextView tvTrans = baseViewHolder.getView(R.id.tv_trans);
        // The body shows the translation only when one exists and showType is 1, and the toggle
        // then offers the original text; every other case shows the original content, with the
        // toggle offering a translation.
        if (!TextUtils.isEmpty(comment.getTrans())) {
            if (comment.getShowType() == 1) {
                tvTrans.setText(getContext().getResources().getText(R.string.look_original_text));
                tvDesc.setContent(comment.getTrans());
            } else {
                tvTrans.setText(getContext().getResources().getText(R.string.look_trans));
                tvDesc.setContent(comment.getCommContent());
            }
        } else {
            tvTrans.setText(getContext().getResources().getText(R.string.look_trans));
            tvDesc.setContent(comment.getCommContent());
        }
        // The toggle is hidden when the comment's language equals Constant.cusLanguage, whichever
        // text was chosen above.
        if (Constant.cusLanguage.equals(comment.getLanguage())) {
            tvTrans.setVisibility(View.GONE);
        } else {
            tvTrans.setVisibility(View.VISIBLE);
        }

        LinearLayout llCer = baseViewHolder.getView(R.id.view_cer);
        // Old icons are removed first because the row may be reused. Each certification then adds
        // one 16 dp square ImageView with an 8 dp left margin, so two certifications take 48 dp of
        // width.
        if (comment.getCertifiUrl() != null && comment.getCertifiUrl().size() > 0) {
            llCer.setVisibility(View.VISIBLE);
            llCer.removeAllViews();
            for (int i = 0; i < comment.getCertifiUrl().size(); i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(context, 16), AppUtils.dipToPx(context, 16));
                layoutParams.setMargins(AppUtils.dipToPx(context, 8), 0, 0, 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setId(View.generateViewId());

                GlideUtils.loadImgByUrl(context, imageView, comment.getCertifiUrl().get(i).getCertifiImg());
                llCer.addView(imageView);
            }
        } else {
            llCer.setVisibility(View.GONE);
        }
    }

}
