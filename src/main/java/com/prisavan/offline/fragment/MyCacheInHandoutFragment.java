/*
 * Lists the cached PDF handouts held in the hosting MyCacheInActivity's pdfList through a
 * PdfCacheAdapter. In the activity's edit mode a tap toggles that position in selectedPositions
 * and the row checkbox. Otherwise a tap opens PDFLookActivity with the file's save path, url and
 * label. refreshAdapter lets the activity redraw the list after it changes pdfList.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.download2.PdfCacheAdapter;

import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan_health.R;

@SuppressLint("ValidFragment")
public class MyCacheInHandoutFragment extends BaseFragmentNew {

    private ListView listView;
    private PdfCacheAdapter adapter;
 
    /**
     * Set in onCreateView and used by initListView, so the host must be a MyCacheInActivity.
     */
    private MyCacheInActivity activity;

    @SuppressLint("ValidFragment")
    public MyCacheInHandoutFragment() {}
    
    public void refreshAdapter(){
    	// The adapter exists only after onCreateView, so earlier calls are ignored.
    	if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
    }
    
    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_my_cache_handout_fragement_layout, null, false);
        DownloadVideoManager.getInstance();
        this.activity = (MyCacheInActivity) getActivity();

        initListView(view);
        return view;
 
    }
    
    
    @SuppressLint("InflateParams")
	private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.handout_lv);

        // The placeholder or the list is chosen once, at creation; refreshAdapter does not repeat
        // this check.
        if (activity.pdfList.size() == 0) {
       		view.findViewById(R.id.id_ll_top) .setVisibility(View.VISIBLE);
       		listView.setVisibility(View.GONE);
       	}else{
       		view.findViewById(R.id.id_ll_top).setVisibility(View.GONE);
       		listView .setVisibility(View. VISIBLE);
       	}
       
        adapter = new PdfCacheAdapter(activity, activity.pdfList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView. OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            	 if (activity.editMode) {
                     if (activity.isSelected(position)) {
                 		// Boxing selects remove(Object), so the position value is removed, not an
                 		// element at that index.
                 		activity.selectedPositions.remove(new Integer(position));
                 	    ((PdfCacheAdapter.PdfCacheViewHolder)view.getTag()).checkBox.setSelected(false);
		       	     }else{
		       	    	activity.selectedPositions.add(new Integer(position));
		       		    ((PdfCacheAdapter.PdfCacheViewHolder)view.getTag()).checkBox.setSelected(true);
		       		}
		       	    activity.updateSelectionState();
               }else{
                   Intent intent = new Intent(context, PDFLookActivity.class);
                   // The position indexes pdfList directly, because the adapter is built over the
                   // same list.
                   DownloadPDFInfo downloadPDFInfo = activity.pdfList.get(position);
                   intent.putExtra("pdfPath",downloadPDFInfo.getFileSavePath());
                   intent.putExtra("pdfUrl",downloadPDFInfo.getUrl());
 				   intent.putExtra("pdfName",downloadPDFInfo.getLabel());
                   startActivity(intent);
               }
               
            }
 
        });

    }

 
}
