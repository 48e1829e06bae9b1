/*
 * Shows up to three rows of short videos, one per week list (this week, last week, two weeks ago),
 * all taken from a SelectKnowledgePoint passed to setKnowledgePoint. getItemCount works out how
 * many rows the non-empty lists need. onBindViewHolder adds the number of empty older weeks from
 * oldestWeekOffset to that count to choose a layout, then maps each position to one list. Within a
 * row, the first video supplies the cover, exam name and first title, and the next two videos add
 * a second and third title. Tapping any of these opens ShortVideoPlayActivity with that video's id
 * and the current home course category.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.activities.ShortVideoPlayActivity;
import com.prisavan.bean.SelectKnowledgePoint;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;

import imageloader.ImageLoader;

/**
 * No copy of the lists is kept: getItemCount, oldestWeekOffset and onBindViewHolder each read them
 * from knowledgePoint on every call. A change to how one of them treats an empty list has to be
 * matched in the other two, or positions will map to the wrong week.
 */
public class KnowledgePointVideoAdapter extends RecyclerView.Adapter<KnowledgePointVideoAdapter.VideoItemHolder> {

    /**
     * Used both to load cover images and to start the player activity from the click listeners.
     */
    private Context context;
    /**
     * Stays null until setKnowledgePoint is called; getItemCount checks it with EmptyChecker
     * before reading its data.
     */
    private SelectKnowledgePoint knowledgePoint;

    public KnowledgePointVideoAdapter(Context context) {
        this.context = context;
    }

    // One row per week list, counted from the oldest week that still has videos
    @Override
    public int getItemCount() {
        // getData() and its three lists are read here without null checks, so a non-empty
        // SelectKnowledgePoint has to carry all three lists, even if some of them are empty.
        if (!EmptyChecker.isEmptyObject(knowledgePoint)) {
            // 3 rows when all three lists are non-empty, or when only last week's is empty: its row
            // then binds no video, between this week's and two weeks ago's.
            if (knowledgePoint.getData().getWeekVideo().size() > 0 && knowledgePoint.getData().getLastWeekVideo().size() > 0 && knowledgePoint.getData().getTwoWeekAgoVideo().size() > 0) {
                // Example: lists of 2, 1 and 4 videos give three rows; a list longer than three
                // still counts as a single row.
                return 3;
            } else {
                // This week's list is not checked here. Two rows mean last week and two weeks ago,
                // or this week and last week when two weeks ago is empty.
                if (knowledgePoint.getData().getLastWeekVideo().size() > 0 && knowledgePoint.getData().getTwoWeekAgoVideo().size() > 0) {
                    // Reached only when this week's list is empty, because the case where all
                    // three lists have videos has already returned 3.
                    return 2;
                } else {
                    // Rows run from the oldest non-empty list up to this week's when it has
                    // videos.
                    if (knowledgePoint.getData().getTwoWeekAgoVideo().size() > 0) {
                        // Example: this week 0, last week 0 and two weeks ago 3 give one row,
                        // which onBindViewHolder fills from the two-weeks-ago list.
                        return knowledgePoint.getData().getWeekVideo().size() > 0 ? 3 : 1;
                    } else if (knowledgePoint.getData().getLastWeekVideo().size() > 0) {
                        // Two weeks ago is empty here, so the rows are this week and last week, or
                        // last week alone.
                        return knowledgePoint.getData().getWeekVideo().size() > 0 ? 2 : 1;
                    } else {
                        // Only this week can still have videos; when all three lists are empty, no
                        // rows are shown.
                        return knowledgePoint.getData().getWeekVideo().size() > 0 ? 1 : 0;
                    }
                }
            }
        } else {
            // Covers both the case where no data has been set and the case where EmptyChecker
            // treats the object as empty.
            return 0;
        }
    }

    // Number of empty weeks older than the oldest week that has videos
    private int oldestWeekOffset() {
        // Called only from onBindViewHolder, which RecyclerView runs only while getItemCount is
        // above 0, so knowledgePoint is set by the time this reads it.
        if (knowledgePoint.getData().getTwoWeekAgoVideo().size() > 0) {
            return 0;
        }
        // Example: two weeks ago empty and last week holding 2 videos gives 1; both empty gives 2,
        // whatever this week holds.
        return knowledgePoint.getData().getLastWeekVideo().size() > 0 ? 1 : 2;
    }

    /**
     * The object is kept by reference, so later edits to its lists only appear after another
     * notify call.
     */
    public void setKnowledgePoint(SelectKnowledgePoint knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
        // Both the row count and the mapping from position to list can change, so every row is
        // rebound instead of notifying single items.
        notifyDataSetChanged();
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's root params apply. Every row uses this one layout and view type.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_knowledge_points, parent, false);
        return new VideoItemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(VideoItemHolder holder, int position) {
        // Reset the optional titles first, because a recycled holder may still show titles from a
        // longer list. The lists below turn these titles back on only for their second and third
        // videos.
        holder.secondTitle.setVisibility(View.GONE);
        holder.thirdTitle.setVisibility(View.GONE);
        // The row count plus the empty older weeks (oldestWeekOffset) decides which list a position
        // maps to. At 3, positions 0, 1 and 2 are this week, last week and two weeks ago; at 2 they
        // are last week and two weeks ago.
        switch (getItemCount() + oldestWeekOffset()) {
            // A sum of 1 means only two weeks ago has videos (1 row plus offset 0). The single row
            // shows that list, and position is not consulted.
            case 1:
                // Index i picks the slot. Index 0 fills the cover, exam name, first title and
                // whole-row click; 1 and 2 fill the second and third titles. Indices from 3 up
                // match no case and are skipped.
                for (int i = 0; i < knowledgePoint.getData().getTwoWeekAgoVideo().size(); i++) {
                    SelectKnowledgePoint.Data.TwoWeekAgoVideo twoWeekAgoVideo = knowledgePoint.getData().getTwoWeekAgoVideo().get(i);
                    switch (i) {
                        case 0:
                            // ImageLoader loads the cover URL from the first video into the
                            // rounded image view.
                            ImageLoader.from(context).load(twoWeekAgoVideo.getCover()).into(holder.cover);
                            // The exam-name heading comes from the first video only; later videos
                            // add titles but not headings.
                            holder.titleText.setText(twoWeekAgoVideo.getExamName());
                            holder.firstTitle.setText(twoWeekAgoVideo.getTitle());
                            // The listener captures this iteration's local video, so a tap opens
                            // the video shown in this slot rather than the last one in the loop.
                            holder.container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                    // Both extras are put in as Strings through String.valueOf,
                                    // whatever numeric type the getters return.
                                    intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                    // The category is read from App's shared homeCourses when the
                                    // user taps, not when the row is bound.
                                    intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        // Only the second and third titles get their own listeners; the cover and
                        // first title are covered by the container's listener.
                        case 1:
                            holder.secondTitle.setText(twoWeekAgoVideo.getTitle());
                            // Shown only when the list has a second video, undoing the reset at
                            // the top of the method.
                            holder.secondTitle.setVisibility(View.VISIBLE);
                            holder.secondTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                    intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                    intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        case 2:
                            holder.thirdTitle.setText(twoWeekAgoVideo.getTitle());
                            holder.thirdTitle.setVisibility(View.VISIBLE);
                            holder.thirdTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                    intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                    intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                    context.startActivity(intent);
                                }
                            });
                            break;
                    }
                }
                break;
            // A sum of 2 arises from two layouts. One is last week and two weeks ago with this
            // week empty (2 rows plus 0); the other is last week alone (1 row plus offset 1),
            // where only position 0 exists.
            case 2:
                switch (position) {
                    case 0:
                        // Position 0 is last week in both layouts that sum to 2.
                        for (int i = 0; i < knowledgePoint.getData().getLastWeekVideo().size(); i++) {
                            SelectKnowledgePoint.Data.LastWeekVideo lastWeekVideo = knowledgePoint.getData().getLastWeekVideo().get(i);
                            switch (i) {
                                case 0:
                                    ImageLoader.from(context).load(lastWeekVideo.getCover()).into(holder.cover);
                                    holder.titleText.setText(lastWeekVideo.getExamName());
                                    holder.firstTitle.setText(lastWeekVideo.getTitle());
                                    // setOnClickListener replaces whatever listener an earlier
                                    // bind of this holder left on the container.
                                    holder.container.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(lastWeekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 1:
                                    holder.secondTitle.setText(lastWeekVideo.getTitle());
                                    holder.secondTitle.setVisibility(View.VISIBLE);
                                    holder.secondTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(lastWeekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 2:
                                    holder.thirdTitle.setText(lastWeekVideo.getTitle());
                                    holder.thirdTitle.setVisibility(View.VISIBLE);
                                    holder.thirdTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(lastWeekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                            }
                        }
                        break;
                    // Position 1 exists only in the two-row layout, where two weeks ago has
                    // videos.
                    case 1:
                        for (int i = 0; i < knowledgePoint.getData().getTwoWeekAgoVideo().size(); i++) {
                            SelectKnowledgePoint.Data.TwoWeekAgoVideo twoWeekAgoVideo = knowledgePoint.getData().getTwoWeekAgoVideo().get(i);
                            switch (i) {
                                case 0:
                                    // The slots fill the same way as in the single-row case, but
                                    // here for the second row of the two-row layout.
                                    ImageLoader.from(context).load(twoWeekAgoVideo.getCover()).into(holder.cover);
                                    holder.titleText.setText(twoWeekAgoVideo.getExamName());
                                    holder.firstTitle.setText(twoWeekAgoVideo.getTitle());
                                    holder.container.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 1:
                                    holder.secondTitle.setText(twoWeekAgoVideo.getTitle());
                                    holder.secondTitle.setVisibility(View.VISIBLE);
                                    holder.secondTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 2:
                                    holder.thirdTitle.setText(twoWeekAgoVideo.getTitle());
                                    holder.thirdTitle.setVisibility(View.VISIBLE);
                                    holder.thirdTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                            }
                        }
                        break;
                }
                break;

            // A sum of 3 covers every layout whose top row is this week. These are all three lists
            // (3 plus 0), this week and two weeks ago with last week empty (3 plus 0), this week
            // and last week (2 plus 1), and this week alone (1 plus 2).
            case 3:
                switch (position) {
                    case 0:
                        // Example: with 5 videos this week, videos 0 to 2 fill the slots and
                        // videos 3 and 4 are not shown in this row.
                        for (int i = 0; i < knowledgePoint.getData().getWeekVideo().size(); i++) {
                            SelectKnowledgePoint.Data.WeekVideo weekVideo = knowledgePoint.getData().getWeekVideo().get(i);
                            switch (i) {
                                case 0:
                                    // This week's first video sets the cover and heading of the
                                    // top row in each layout that sums to 3.
                                    ImageLoader.from(context).load(weekVideo.getCover()).into(holder.cover);
                                    holder.titleText.setText(weekVideo.getExamName());
                                    holder.firstTitle.setText(weekVideo.getTitle());
                                    holder.container.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(weekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 1:
                                    holder.secondTitle.setText(weekVideo.getTitle());
                                    holder.secondTitle.setVisibility(View.VISIBLE);
                                    holder.secondTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(weekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 2:
                                    holder.thirdTitle.setText(weekVideo.getTitle());
                                    holder.thirdTitle.setVisibility(View.VISIBLE);
                                    holder.thirdTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(weekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                            }
                        }
                        break;
                    case 1:
                        // Position 1 is last week in the three-row layout and in the
                        // this-week-plus-last-week layout.
                        for (int i = 0; i < knowledgePoint.getData().getLastWeekVideo().size(); i++) {
                            SelectKnowledgePoint.Data.LastWeekVideo lastWeekVideo = knowledgePoint.getData().getLastWeekVideo().get(i);
                            switch (i) {
                                case 0:
                                    ImageLoader.from(context).load(lastWeekVideo.getCover()).into(holder.cover);
                                    holder.titleText.setText(lastWeekVideo.getExamName());
                                    holder.firstTitle.setText(lastWeekVideo.getTitle());
                                    holder.container.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(lastWeekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 1:
                                    holder.secondTitle.setText(lastWeekVideo.getTitle());
                                    holder.secondTitle.setVisibility(View.VISIBLE);
                                    holder.secondTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(lastWeekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 2:
                                    holder.thirdTitle.setText(lastWeekVideo.getTitle());
                                    holder.thirdTitle.setVisibility(View.VISIBLE);
                                    holder.thirdTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(lastWeekVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                            }
                        }
                        break;
                    case 2:
                        // Position 2 appears only when the count is 3 with offset 0, which needs
                        // two weeks ago to have videos.
                        for (int i = 0; i < knowledgePoint.getData().getTwoWeekAgoVideo().size(); i++) {
                            SelectKnowledgePoint.Data.TwoWeekAgoVideo twoWeekAgoVideo = knowledgePoint.getData().getTwoWeekAgoVideo().get(i);
                            switch (i) {
                                case 0:
                                    ImageLoader.from(context).load(twoWeekAgoVideo.getCover()).into(holder.cover);
                                    holder.titleText.setText(twoWeekAgoVideo.getExamName());
                                    holder.firstTitle.setText(twoWeekAgoVideo.getTitle());
                                    holder.container.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 1:
                                    holder.secondTitle.setText(twoWeekAgoVideo.getTitle());
                                    holder.secondTitle.setVisibility(View.VISIBLE);
                                    holder.secondTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                                case 2:
                                    holder.thirdTitle.setText(twoWeekAgoVideo.getTitle());
                                    holder.thirdTitle.setVisibility(View.VISIBLE);
                                    holder.thirdTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                                            intent.putExtra("id", String.valueOf(twoWeekAgoVideo.getId()));
                                            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                                            context.startActivity(intent);
                                        }
                                    });
                                    break;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. Its views are
     * looked up once per inflated row and reused on every rebind.
     */
    class VideoItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private RoundAnyImageView cover;
        private TextView titleText;
        private TextView firstTitle;
        private TextView secondTitle;
        private TextView thirdTitle;

        public VideoItemHolder(View itemView) {
            super(itemView);
            // These ids must exist in item_select_knowledge_points; findViewById returns null for
            // a missing id, and binding would then throw.
            container = itemView.findViewById(R.id.layout1);
            cover = itemView.findViewById(R.id.item_icon);
            titleText = itemView.findViewById(R.id.item_title);
            firstTitle = itemView.findViewById(R.id.title1);
            secondTitle = itemView.findViewById(R.id.title2);
            thirdTitle = itemView.findViewById(R.id.title3);
        }
    }
}
