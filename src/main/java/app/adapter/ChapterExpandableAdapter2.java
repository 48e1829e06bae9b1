/*
 * Feeds a two-level list of chapters and their knowledge points to an ExpandableListView. Each
 * group row shows the chapter title and an expand icon. When per-group statistics are set, it also
 * shows answered and total counts and accuracy. Each child row is a one-item ListView backed by a
 * new KnowPointAdapter2. Group taps are routed by mode: mode 1 calls the hosting
 * ModuleHomeFragment1, and otherwise the Context is cast to ExaminationPointExercisesActivity, so
 * callers must pass the matching host. setChapters, setAnalysisData and setChildAnalysisData
 * refresh the list, while setChaptersSilently only swaps the data.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan_health.R;

import java.util.ArrayList;

public class ChapterExpandableAdapter2 extends BaseExpandableListAdapter {
    /**
     * Reports taps on a child row by group and child position.
     */
    public interface OnChildClickListener {
        void onChildClick(int groupPosition, int childPosition);
    }

    private OnChildClickListener childClickListener;

    private Context context;
    private ArrayList<ChapterUnti> chapters;
    private int pageType;
    /**
     * Per-group statistics, read by group position in the same order as chapters; when null, group
     * rows hide their stats.
     */
    private ShuatiAnalysisData analysisData = null;
    /**
     * Per-child statistics, read by child position only, so the same entry feeds the child at that
     * index in every chapter.
     */
    private ShuatiAnalysisData childAnalysisData = null;
    /**
     * Holds only the adapter made for the most recently built child row.
     */
    private KnowPointAdapter2 childAdapter;
    private ModuleHomeFragment1 moduleFragment;
    // 为 1 时分组点击交给 moduleFragment 处理
    private int mode = 0;

    /**
     * Leaves moduleFragment null and mode 0, so group taps go to the host activity.
     */
    public ChapterExpandableAdapter2(Context context, ArrayList<ChapterUnti> chapters, int pageType) {
        this.context = context;
        this.chapters = chapters;
        this.pageType = pageType;
    }

    public ChapterExpandableAdapter2(Context context, ModuleHomeFragment1 moduleFragment, ArrayList<ChapterUnti> chapters, int pageType, int mode) {
        this.context = context;
        this.moduleFragment = moduleFragment;
        this.chapters = chapters;
        this.pageType = pageType;
        this.mode = mode;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new ListView is built on every call and convertView is ignored, so child rows are
        // never recycled.
        ListView listView = createChildListView();

        KnowPoint childData = getChild(groupPosition, childPosition);
        ArrayList<KnowPoint> childList = new ArrayList<>();
        // The size check keeps a short statistics list from throwing. Children beyond it keep
        // whatever accuracy and answer count their KnowPoint already has. The values are written
        // into the shared KnowPoint object itself, not a copy.
        if (childAnalysisData != null && childAnalysisData.getList().size() > childPosition) {
            childData.setAccuracy(childAnalysisData.getList().get(childPosition).getAccuracy());
            childData.setAnswerNum(childAnalysisData.getList().get(childPosition).getAnswerNum());
        }
        childList.add(childData);
        // The last-child flag comes from the chapter's own point count rather than the isLastChild
        // argument; with 4 points only childPosition 3 is marked last.
        boolean isLastChild1 = false;
        if (childPosition + 1 == chapters.get(groupPosition).getKnowPoints().size()) {
            isLastChild1 = true;
        }
        // mode is handed on so the child row follows the same mode as the groups.
        childAdapter = new KnowPointAdapter2(context, childList, isLastChild1, childAnalysisData, mode);
        listView.setAdapter(childAdapter);
        childAdapter.notifyDataSetChanged();

        // Taps on the child are reported from the inner ListView's item listener, with the group
        // and child positions captured from this call.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (childClickListener != null) {
                    childClickListener.onChildClick(groupPosition, childPosition);
                }
            }
        });

        return listView;
    }

    @Override
    public KnowPoint getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getKnowPoints().get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds is false, so ids carry no meaning across data
     * changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter whose point list is null counts as having no children.
        return chapters.get(groupPosition).getKnowPoints() != null ? chapters.get(groupPosition).getKnowPoints().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout attributes on the item's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.com_parent_group_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.bindGroup(chapters.get(groupPosition), isExpanded, groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setChapters(ArrayList<ChapterUnti> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying; the caller must trigger a refresh itself before the list
     * reads the new data.
     */
    public void setChaptersSilently(ArrayList<ChapterUnti> chapters) {
        this.chapters = chapters;
    }


    /**
     * Group stats are matched to chapters by index, so the list needs an entry at every group
     * position whose chapter has a non-zero question count.
     */
    public void setAnalysisData(ShuatiAnalysisData analysisData) {
        this.analysisData = analysisData;
        notifyDataSetChanged();
    }

    /**
     * Also passed to each new KnowPointAdapter2 when child rows are built.
     */
    public void setChildAnalysisData(ShuatiAnalysisData childAnalysisData) {
        this.childAnalysisData = childAnalysisData;
        notifyDataSetChanged();

    }

    public void setChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }

    /**
     * Caches one group row's views; bindGroup fills them and rewires both tap areas on every bind.
     */
    class GroupViewHolder {
        private ImageView indicatorImage;
        private View leftTouchArea;
        private View rightTouchArea;
        private TextView titleView, finishedView, totalView, accuracyView;
        private ImageView secondIcon;
        private ImageView openIcon;
        private View dividerView;
        private LinearLayout leftLayout, titleLayout;
        private ImageView typeImage;


        public GroupViewHolder(View view) {
            indicatorImage = (ImageView) view.findViewById(R.id.bianxie_image);
            leftTouchArea = view.findViewById(R.id.id_view_left);
            rightTouchArea = view.findViewById(R.id.id_view_right);
            titleView = (TextView) view.findViewById(R.id.parentGroupTV);
            openIcon = (ImageView) view.findViewById(R.id.parenticon_iv);
            secondIcon = view.findViewById(R.id.parenticon_iv1);
            typeImage = view.findViewById(R.id.id_image);
            accuracyView = (TextView) view.findViewById(R.id.correctness_rate_tv);
            finishedView = (TextView) view.findViewById(R.id.finsh_tv);
            totalView = (TextView) view.findViewById(R.id.all_tv);
            dividerView = view.findViewById(R.id.line_v);
            leftLayout = (LinearLayout) view.findViewById(R.id.id_ll_one);
            titleLayout = (LinearLayout) view.findViewById(R.id.title_name_ll);
        }

        public void bindGroup(ChapterUnti chapterUnti, final boolean isExpanded, final int groupPosition) {
            titleView.setText(chapterUnti.getTitle());
            // pageType 31 shows the type image. Other page types hide it, and in mode 1 they also
            // show the indicator.
            if (pageType == 31) {
                typeImage.setVisibility(View.VISIBLE);
            } else {
                typeImage.setVisibility(View.GONE);
                if (mode == 1) {
                    indicatorImage.setVisibility(View.VISIBLE);
                }
            }
            // Stats appear only with group statistics and a non-zero question count. The icon and
            // title margins then shift up by the same 32 to make room (36 and 42 here, 68 and 74
            // below).
            if (analysisData != null && chapterUnti.getUnitQuestionNum() != 0) {
                leftLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams opImageParams = (RelativeLayout.LayoutParams) openIcon.getLayoutParams();
                opImageParams.topMargin = 36;
                openIcon.setLayoutParams(opImageParams);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
                lp.topMargin = 42;
                titleLayout.setLayoutParams(lp);

                // The answered count is capped at the unit's question total: 25 answered of 20
                // shows 20 of 20, while 12 of 20 shows 12.
                if (analysisData.getList().get(groupPosition).getAnswerNum() > chapterUnti.getUnitQuestionNum()) {
                    finishedView.setText(String.valueOf(chapterUnti.getUnitQuestionNum()));
                    totalView.setText(String.valueOf(chapterUnti.getUnitQuestionNum()));
                } else {
                    finishedView.setText(String.valueOf(analysisData.getList().get(groupPosition).getAnswerNum()));
                    totalView.setText(String.valueOf(chapterUnti.getUnitQuestionNum()));
                }
                // Accuracy is shown as given with a percent sign, e.g. 85 becomes 85%.
                String accuracy = analysisData.getList().get(groupPosition).getAccuracy() + "%";
                accuracyView.setText(accuracy);
            } else {
                leftLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams opImageParams = (RelativeLayout.LayoutParams) openIcon.getLayoutParams();
                opImageParams.topMargin = 68;

                openIcon.setLayoutParams(opImageParams);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
                lp.topMargin = 74;
                titleLayout.setLayoutParams(lp);

            }
            if (pageType == 31) {
                openIcon.setImageResource(R.mipmap.xhd);
                dividerView.setVisibility(View.GONE);
            } else {
                // isHas is a one-shot flag: it forces the xhd icon once and is then cleared, so
                // the next bind of this chapter falls through to the expand/collapse icons.
                if (chapterUnti.isHas()) {
                    openIcon.setImageResource(R.mipmap.xhd);
                    dividerView.setVisibility(View.GONE);
                    chapterUnti.setHas(false);
                } else {
                    // Mode 1 swaps in the second icon, and only the divider tracks expansion.
                    // Otherwise the open icon toggles between close_one when expanded and open_one
                    // when collapsed.
                    if (mode == 1) {
                        secondIcon.setVisibility(View.VISIBLE);
                        openIcon.setVisibility(View.GONE);
                        if (isExpanded) {
                            dividerView.setVisibility(View.VISIBLE);
                        } else {
                            dividerView.setVisibility(View.GONE);
                        }
                    } else {
                        if (isExpanded) {
                            openIcon.setImageResource(R.mipmap.close_one);
                            dividerView.setVisibility(View.VISIBLE);
                        } else {
                            openIcon.setImageResource(R.mipmap.open_one);
                            dividerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // isExpanded is captured at bind time, so a tap acts on the state of the last bind.
            // Mode 1 needs a non-null moduleFragment. Otherwise, pageType 31 opens the unit detail
            // and other types expand or collapse the chapter through the activity.
            leftTouchArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {
                        if (!isExpanded) {
                            moduleFragment.loadChapterKnowPoints(groupPosition);
                        } else {
                            moduleFragment.collapseChapter(groupPosition);
                        }
                    } else {
                        if (pageType == 31) {
                            ((ExaminationPointExercisesActivity) context).showUnitDetail(groupPosition);
                        } else if (!isExpanded) {
                            ((ExaminationPointExercisesActivity) context).onChapterClick(groupPosition);
                        } else {
                            ((ExaminationPointExercisesActivity) context).collapseChapter(groupPosition);
                        }
                    }
                }
            });

            // Same routing as the left area, so either side of the row toggles the chapter.
            rightTouchArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {
                        if (!isExpanded) {
                            moduleFragment.loadChapterKnowPoints(groupPosition);
                        } else {
                            moduleFragment.collapseChapter(groupPosition);
                        }
                    } else {
                        if (pageType == 31) {
                            ((ExaminationPointExercisesActivity) context).showUnitDetail(groupPosition);
                        } else if (!isExpanded) {
                            ((ExaminationPointExercisesActivity) context).onChapterClick(groupPosition);
                        } else {
                            ((ExaminationPointExercisesActivity) context).collapseChapter(groupPosition);
                        }
                    }
                }
            });
        }
    }

    public ListView createChildListView() {
        ListView listView = new ListView(context);
        // Height is taken from a dimension resource, giving each child row a fixed height.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.child_expandable_list_child_padding_left)
        );
        listView.setLayoutParams(lp);

        listView.setDivider(null);  // 去掉分割线
        listView.setDividerHeight(0);

        return listView;
    }

}
