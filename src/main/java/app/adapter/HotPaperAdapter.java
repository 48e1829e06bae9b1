/*
 * Feeds a list view with hot paper rows. setPapers swaps the backing list and asks for a redraw.
 * getView inflates a row, or reuses one through the ViewHolder kept in the view's tag, then fills
 * in the title and how many people have done the paper.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.HotPaper;
import com.prisavan_health.R;

import java.util.List;

public class HotPaperAdapter extends BaseAdapter {
    private List<HotPaper> papers;

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setPapers is called;
        // getItem and getView still expect a list to be set.
        return papers != null ? papers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void setPapers(List<HotPaper> papers) {
        this.papers = papers;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_examin_item, null, false);
            viewHolder.titleView =  convertView.findViewById(R.id.hot_papers_title_tv);
            viewHolder.doitView =  convertView.findViewById(R.id.hot_papers_doit_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(papers.get(position).getTitle());
        // Visibility is set on every bind so a reused row never keeps the state of its previous
        // paper. A count of 12 shows "12人做过", while 0 or less hides the line.
        if (papers.get(position).getStudyPeople() <= 0) {
            viewHolder.doitView.setVisibility(View.GONE);
        } else {
            viewHolder.doitView.setVisibility(View.VISIBLE);
            viewHolder.doitView.setText(String.format("%s人做过",papers.get(position).getStudyPeople()));
        }
        return convertView;
    }

    class ViewHolder {
        private TextView titleView;
        private TextView doitView;
    }
}
