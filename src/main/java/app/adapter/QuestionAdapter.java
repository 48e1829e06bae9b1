/*
 * Turns a question's message history into chat-style rows: user messages on the right, teacher
 * messages on the left, plus picture, star rating, follow-up and closing-notice rows.
 * setDataWithExtras sorts the messages by addtime, drops a teacher auto-reply that is directly
 * followed by another teacher message, and inserts a picture-only copy after every message with
 * attachments. getView picks one of seven display types (0 to 6) from the row's close state, star
 * rank, worker id and reply content, and bindItem fills the shared row layout by showing only the
 * views that type needs. The add methods later append or insert rows into the same list, several
 * of them relying on the closing notice being the last row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.TiWenStar;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan.view.AutoLineSpaceTextView;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.FullRatingBar;
import com.prisavan.view.SelectNetWorkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 功    能：问题详情列表 QuestionAdapter
 */
public class QuestionAdapter extends BaseAdapter {


    /**
     * Taken from the parent view when a row is first inflated; bindItem uses it for dp conversion,
     * colours and the account icon, so it must be set by getView before any bind.
     */
    private Context context;
    /**
     * Stays null until setData, setDataWithExtras or appendReplyItems is called; getCount and
     * getItem treat null as an empty list.
     */
    private ArrayList<QuestionDetailsList> questions;
    /**
     * Shared by every star-rating row; each bind of type 4 builds a new grid adapter over this
     * list.
     */
    private List<TiWenStar> starList;
    /**
     * Read at bind time, so rows bound before a listener is set get no picture click handler until
     * they are bound again.
     */
    private ImageClickListener listener;

    public void setImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends a close-state-1 row, which getView draws as type 5 with the "confirmed complete"
     * text.
     */
    public void addFinishedItem() {
        QuestionDetailsList q = new QuestionDetailsList();
        q.setCloseState(1);
        questions.add(q);
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public QuestionDetailsList getItem(int position) {
        return questions == null ? null : questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are looked up once here and cached in the holder attached as the tag, so
            // recycled rows skip the lookups.
            context = parent.getContext();
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question_details, null);
            holder.timeText = convertView.findViewById(R.id.time_tv);
            holder.sureText = convertView.findViewById(R.id.sure_tv);
            holder.starGridView = convertView.findViewById(R.id.select_grid_view);
            holder.starBar = convertView.findViewById(R.id.question_star);

            holder.leftLayout = convertView.findViewById(R.id.layout_left);
            holder.leftIcon = convertView.findViewById(R.id.left_icon);
            holder.leftNameText = convertView.findViewById(R.id.left_name_tv);
            holder.leftContentText = convertView.findViewById(R.id.left_content_tv);

            holder.rightLayout = convertView.findViewById(R.id.layout_right);
            holder.rightIcon = convertView.findViewById(com.baijiayun.R.id.right_icon);
            holder.rightNameText = convertView.findViewById(R.id.right_name_tv);
            holder.rightContentText = convertView.findViewById(R.id.right_content_tv);

            holder.rightPicLayout = convertView.findViewById(R.id.right_pic_layout);
            holder.rightPicImage = convertView.findViewById(R.id.right_pic_iv);
            holder.rightPicCountText = convertView.findViewById(R.id.right_pic_num_tv);

            holder.leftPicLayout = convertView.findViewById(R.id.left_pic_layout);
            holder.leftPicImage = convertView.findViewById(R.id.left_pic_iv);
            holder.leftPicCountText = convertView.findViewById(R.id.left_pic_num_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Dispatch order matters: any close state above -1 wins over a star rank, and both win
        // over plain messages. A worker id of "-1" marks a user message (types 0 and 1), anything
        // else a teacher message (types 2 and 3).
        QuestionDetailsList item = getItem(position);
        if (item.getCloseState() > -1) {
            // 关闭
            if (item.getCloseState() == 2) {
                bindItem(6, holder, position, item);
            } else {
                bindItem(5, holder, position, item);
            }
        } else if (item.getStarRank() > 0) {
            // 星级
            bindItem(4, holder, position, item);
        } else {
            // 用户的消息
            if (TextUtils.equals("-1", item.getWorkerid())) {
                // 无文字内容，显示图片
                if (item.isEmptyReplyContent()) {
                    bindItem(1, holder, position, item);
                } else {
                    // 有文字内容
                    bindItem(0, holder, position, item);
                }
            } else {// 老师的消息，无文字内容，显示图片
                if (item.isEmptyReplyContent()) {
                    bindItem(3, holder, position, item);
                } else {
                    // 老师的消息，有文字内容
                    bindItem(2, holder, position, item);
                }
            }
        }
        return convertView;

    }

    public interface ImageClickListener {
        void onImageClick(View view, QuestionDetailsList questionDetailsList);
    }

    /**
     * 添加关闭状态的problems
     */
    public void addClosedItem() {
        QuestionDetailsList q = new QuestionDetailsList();
        q.setCloseState(0);
        questions.add(q);
        notifyDataSetInvalidated();
    }

    /**
     * Marks the row as a follow-up (close state 2, drawn as type 6) and places it just before the
     * current last row, which is the closing notice when one was added.
     */
    public void addFollowUpItem(QuestionDetailsList data) {
        if (questions == null || data == null) return;
        data.setCloseState(2);
        questions.add(questions.size() - 1, data);
        notifyDataSetInvalidated();
    }

    /**
     * Builds a row that carries only a rank and time, inserted before the last row like a
     * follow-up; the star list replaces the shared one used by every star row.
     */
    public void addStarRankItem(int rank, List<TiWenStar> list, String time) {
        if (questions == null) return;
        QuestionDetailsList q = new QuestionDetailsList();
        q.setStarRank(rank);
        q.setAddtime(time);
        questions.add(questions.size() - 1, q);
        starList = list;
        notifyDataSetInvalidated();
    }

    public void setData(ArrayList<QuestionDetailsList> questions, boolean isClosed) {
        setDataWithExtras(questions, isClosed, null, null);
    }

    /**
     * Order of additions is fixed: the extra result goes after the sorted messages, and the
     * closing notice, when closed, is appended last so the insert-before-last methods land above
     * it.
     */
    public void setDataWithExtras(ArrayList<QuestionDetailsList> questions, boolean isClosed, QuestionDetailsList significanResult, final List<TiWenStar> starList) {
        this.questions = sortAndSplitAttachments(questions);
        this.starList = starList;
        if (this.questions == null) return;
        if (significanResult != null) {
            // Uses the time of the current last row, for example the final message, so the extra
            // result is shown with a time instead of an empty one.
            if (significanResult.isEmptyTime()) {
                // 没有addtime时，取最后一条的addtime做展示
                significanResult.setAddtime(getItem(getCount() - 1).getAddtime());
            }
            this.questions.add(significanResult);
        }
        if (isClosed) {
            QuestionDetailsList q = new QuestionDetailsList();
            q.setCloseState(1);
            this.questions.add(q);
        }
        notifyDataSetInvalidated();
    }

    /**
     * 对message按addtime小到大排序，并在带图片的消息后插入图片条目
     */
    private ArrayList<QuestionDetailsList> sortAndSplitAttachments(ArrayList<QuestionDetailsList> questions) {
        // The addtime values are compared as strings, so the order is chronological only when they
        // all share one fixed-width date format.
        Collections.sort(questions, (o1, o2) -> {
            // Messages with an empty addtime sort before all others and equal to each other.
            if (TextUtils.isEmpty(o1.getAddtime())) return TextUtils.isEmpty(o2.getAddtime()) ? 0 : -1;// 无addtime排最前
            if (TextUtils.isEmpty(o2.getAddtime())) return 1;

            return o1.getAddtime().compareTo(o2.getAddtime());
        });
        // Worked example: sorted rows [teacher auto-reply, teacher answer, user text]. At i = 1
        // the answer and the auto-reply are both teacher rows and the earlier one is the
        // auto-reply, so it is removed and i returns to 0; the loop then moves to the user text at
        // 1, which is the last row and is not checked. Result: [teacher answer, user text].
        for (int i = 0; i < questions.size(); i++) {
            // Neither the first nor the last message is checked. After remove(i - 1), i is stepped
            // back so it still points at the current row in this pass.
            if (i != 0 && i < questions.size() - 1) {
                if (!TextUtils.equals("-1", questions.get(i).getWorkerid())
                        && !TextUtils.equals("-1", questions.get(i - 1).getWorkerid())
                        && TextUtils.equals("您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！", questions.get(i - 1)
                        .getReply_content())) {
                    // 当前与前一条都是老师消息，且前一条是自动回复，删除前一条数据
                    questions.remove(i - 1);
                    i--;
                }
            }
            // 有图片消息，添加显示
            if (!questions.get(i).isEmptyReplyAttachment()) {
                // The copy carries only identity fields and the attachments, not the reply text or
                // addtime, so getView draws it as a picture row (type 1 or 3) and bindItem hides
                // its time.
                QuestionDetailsList q = new QuestionDetailsList();
                q.setWorkerid(questions.get(i).getWorkerid());
                q.setReply_attachment(questions.get(i).getReply_attachment());
                q.setUsername(questions.get(i).getUsername());
                q.setUserid(questions.get(i).getUserid());
                q.setWorkername(questions.get(i).getWorkername());
                questions.add(i + 1, q);
                // Skips over the copy just inserted; the copy itself has attachments, so without
                // this step it would be copied again on the next pass and the loop would not end.
                i++;
            }
        }
        return questions;
    }

    /**
     * Adds a newly sent message at the very end, followed by its picture-only copy when it has
     * attachments and then the optional second row. Unlike the follow-up and star inserts it does
     * not keep a closing notice last.
     */
    public void appendReplyItems(QuestionDetailsList item, QuestionDetailsList item2) {
        if (questions == null) {
            questions = new ArrayList<>();
        }
        questions.add(item);
        if (!item.isEmptyReplyAttachment()) {
            // 有图片消息，添加显示
            QuestionDetailsList q = new QuestionDetailsList();
            q.setWorkerid(item.getWorkerid());
            q.setReply_attachment(item.getReply_attachment());
            q.setUsername(item.getUsername());
            q.setUserid(item.getUserid());
            q.setWorkername(item.getWorkername());
            questions.add(q);
        }
        if (item2 != null) questions.add(item2);
        notifyDataSetInvalidated();
    }

    /**
     * 按显示类型something绑定条目
     */
    @SuppressLint("DefaultLocale")
    private void bindItem(int something, ViewHolder holder, int position, QuestionDetailsList item) {
        // Any failed guard leaves the recycled row showing whatever it displayed before.
        if (something < 0 || holder == null || position >= questions.size() || item == null)
            return;
        // Type 6 rows always show their time even though getView routes them through the
        // close-state branch.
        if (position == 0 || something == 4 || something == 6) {
            // 第一条、星评、追加内容展示时间
            holder.timeText.setText(item.getTime());
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            // 与前一条间隔超过3分钟才展示时间
            if (something != 1 && something != 3 && something != 5) {
                // Only text rows (0 and 2) compare against the previous row; 180000 ms is three
                // minutes, so a reply sent 2 minutes 59 seconds after the previous row has its
                // time hidden.
                if (DateStringUtils.getMillisBetween(getItem(position - 1).getAddtime(), item.getAddtime()) > 180000) {
                    holder.timeText.setText(item.getTime());
                    holder.timeText.setVisibility(View.VISIBLE);
                } else {
                    // 时间间隔3分钟内不显示时间
                    holder.timeText.setVisibility(View.GONE);
                }
            } else {
                // 图片条目和关闭提示不显示时间
                holder.timeText.setVisibility(View.GONE);
            }
        }
        // Both picture views report the current row, so a click passes the message whose
        // attachments are shown.
        if (listener != null) {
            holder.leftPicImage.setOnClickListener(v -> listener.onImageClick(v, item));

            holder.rightPicImage.setOnClickListener(v -> listener.onImageClick(v, item));
        }
        // 不显示时间时，重设左右布局的间距
        if (holder.timeText.getVisibility() == View.GONE) {
            // Left rows get 12dp start and 60dp end margins, right rows the mirror; both get a
            // 14dp top margin to replace the gap the time label would have taken.
            LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLeft.setMargins(DisplayUtils.dpToPx(context, 12), DisplayUtils.dpToPx(context, 14), DisplayUtils.dpToPx(context, 60), 0);
            LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsRight.setMargins(DisplayUtils.dpToPx(context, 60), DisplayUtils.dpToPx(context, 14), DisplayUtils.dpToPx(context, 12), 0);
            holder.leftLayout.setLayoutParams(paramsLeft);
            holder.rightLayout.setLayoutParams(paramsRight);
        }
        // Changes the row object in the list itself, so later binds and any code reading the list
        // see the replaced name.
        if ("帮考网_老师".equals(item.getWorkername())) {
            // 统一老师的显示名称
            item.setWorkername("答疑老师");
        }
        // 显示层级
        switch (something) {
            case 0:// 用户，有文字内容
            case 6:// 追加的内容，【】中的文字高亮
                holder.leftLayout.setVisibility(View.GONE);
                holder.rightPicLayout.setVisibility(View.GONE);
                holder.starBar.setVisibility(View.GONE);
                holder.starGridView.setVisibility(View.GONE);
                holder.sureText.setVisibility(View.GONE);

                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightContentText.setVisibility(View.VISIBLE);

                // The user avatar always comes from the locally loaded account, not from the
                // message row.
                holder.rightIcon.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
                holder.rightNameText.setText(item.getUsername());
                Spanned spanned;
                // On API 24 and later the flag-taking overload is used; older versions only offer
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(HtmlTextUtils.toHtml(item.getReply_content()), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(HtmlTextUtils.toHtml(item.getReply_content()));
                }
                // Example: for text "追加【补充说明】内容", start is 2 and end is 7, so the span covers
                // indexes 2 to 8 exclusive, the brackets and everything between them.
                if (something == 6) {
                    SpannableString style = new SpannableString(spanned);
                    int start = style.toString().indexOf("【");
                    int end = style.toString().lastIndexOf("】");
                    style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gFE3E24)), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.rightContentText.setText(style);
                } else {
                    holder.rightContentText.setText(spanned);
                }
                break;
            case 1:// 用户，无文字内容，图片显示右侧
                holder.leftLayout.setVisibility(View.GONE);

                holder.starBar.setVisibility(View.GONE);
                holder.starGridView.setVisibility(View.GONE);
                holder.sureText.setVisibility(View.GONE);
                holder.rightContentText.setVisibility(View.GONE);

                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightPicLayout.setVisibility(View.VISIBLE);

                holder.rightIcon.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
                holder.rightNameText.setText(item.getUsername());
                holder.rightPicImage.setImageUrl(item.getFirstPicUrl(), App.imageLoader);
                // Shows the number of pictures with the first picture as the preview;
                // String.format uses the default locale, hence the lint suppression on the method.
                holder.rightPicCountText.setText(String.format("共%d张", item.getPicCount()));
                break;
            case 2:// 老师，有文字内容
                holder.rightLayout.setVisibility(View.GONE);
                holder.starBar.setVisibility(View.GONE);
                holder.starGridView.setVisibility(View.GONE);
                holder.sureText.setVisibility(View.GONE);
                holder.leftPicLayout.setVisibility(View.GONE);

                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.leftContentText.setVisibility(View.VISIBLE);

                // Teacher rows use a fixed app image as the avatar placeholder rather than a
                // per-teacher URL.
                holder.leftIcon.setDefaultImageResId(R.mipmap.applog);
                holder.leftNameText.setText(item.getWorkername());
                Spanned text;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text = Html.fromHtml(HtmlTextUtils.toHtml(item.getReply_content()), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    text = Html.fromHtml(HtmlTextUtils.toHtml(item.getReply_content()));
                }
                holder.leftContentText.setText(text);
                break;
            case 3:// 老师，无文字内容，图片显示左侧
                holder.rightLayout.setVisibility(View.GONE);
                holder.starBar.setVisibility(View.GONE);
                holder.starGridView.setVisibility(View.GONE);
                holder.sureText.setVisibility(View.GONE);
                holder.leftContentText.setVisibility(View.GONE);

                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.leftPicLayout.setVisibility(View.VISIBLE);

                holder.leftIcon.setDefaultImageResId(R.mipmap.applog);
                holder.leftNameText.setText(item.getWorkername());
                holder.leftPicImage.setImageUrl(item.getFirstPicUrl(), App.imageLoader);
                holder.leftPicCountText.setText(String.format("共%d张", item.getPicCount()));
                break;
            case 4:// 星评
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.GONE);
                holder.sureText.setVisibility(View.GONE);

                holder.starBar.setVisibility(View.VISIBLE);
                // The rating bar only displays the stored rank; it does not accept input here.
                holder.starBar.setClickable(false);
                holder.starBar.setStar(item.getStarRank());

                holder.starGridView.setVisibility(View.VISIBLE);
                // Built fresh on each bind from the shared star list, so every star row shows the
                // list last given to addStarRankItem or setDataWithExtras.
                holder.starGridView.setAdapter(new StarEvaluateAdapter(context, starList));
                break;
            case 5:// 关闭
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.GONE);
                holder.starBar.setVisibility(View.GONE);
                holder.starGridView.setVisibility(View.GONE);
                holder.sureText.setVisibility(View.VISIBLE);
                // Close state 2 never arrives here because getView sends it to type 6; other
                // states leave the previous text in place.
                if (item.getCloseState() == 1) {
                    holder.sureText.setText("我已确认完成此提问");
                } else if (item.getCloseState() == 0) {
                    holder.sureText.setText("我已关闭本次提问");
                }
                break;
        }
    }

    /**
     * Holds every view of the shared row layout; each display type makes a subset visible and
     * hides the rest.
     */
    class ViewHolder {
        private View leftLayout, rightLayout, rightPicLayout, leftPicLayout;
        private TextView timeText, sureText, rightPicCountText, leftPicCountText, leftNameText, rightNameText;
        private CircleNetworkImage leftIcon, rightIcon;
        private SelectNetWorkImage rightPicImage, leftPicImage;
        private MyGridView starGridView;
        private FullRatingBar starBar;
        private AutoLineSpaceTextView leftContentText, rightContentText;
    }

}
