/*
 * Builds the sections of a high-frequency question bank screen, where each row has a title, a
 * validity line, a buy button and a nested list. A row with state 1 shows the knowledge-point list
 * and ties its purchase actions to module "20" and PaperLoader type 20. State 2 shows the
 * error-prone list with module "21" and type 21. Within each section, the purchase status string
 * picks the mode: "-1" shows renewal and still gates the list behind a dialog, "1" hides the
 * button and opens papers directly, and anything else shows the row's own buy text and gates the
 * list. The highBuy flag is shared by all rows and their click handlers.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.HighFrequencyQuestionBankActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.HighFrequencyListContentData;
import com.prisavan.bean.HighFrequencyQuestionBankData;
import com.prisavan.bean.HighQuestion;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.PaperLoader;
import com.prisavan.tools.childListView.ChildListView;
import com.prisavan_health.R;

import dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class QuestionBankAdapter3 extends BaseAdapter {
    /**
     * Serves as the context for inflating views and dialogs and supplies the screen width for
     * measuring. Its type field sets the analysis mode, and it starts the next screens.
     */
    private HighFrequencyQuestionBankActivity activity;
    private List<HighFrequencyQuestionBankData> data;
    private List<HighFrequencyListContentData> contentList;
    private LayoutInflater inflater;
    /**
     * Replaced with a new PaperLoader on every tap in a purchased list.
     */
    private PaperLoader questionBankHelper;
    private HighQuestion highQuestion;
    /**
     * Starts true and is set false by any bind of a section whose status is "-1" or "1". Nothing
     * sets it back, so once such a row has been drawn, every later purchase intent carries false,
     * whichever row is tapped.
     */
    private boolean highBuy = true;
    /**
     * May be null; paper loading then falls back to the first course held by App, while intents
     * pass the null on as it is.
     */
    private String courseId;


    public QuestionBankAdapter3(HighFrequencyQuestionBankActivity activity, HighQuestion highQuestion,
                                List<HighFrequencyQuestionBankData> data, String courseId) {
        this.courseId = courseId;
        this.highQuestion = highQuestion;
        this.activity = activity;
        this.data = data;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Row count follows the section list; a null list shows nothing.
     */
    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder views are looked up once per inflated row and reused through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_question_bank_title, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.id_title);
            holder.timeTv = (TextView) convertView.findViewById(R.id.id_time);
            holder.buyTv = (TextView) convertView.findViewById(R.id.id_buy);//续费/购买按钮
            holder.listView = (ChildListView) convertView.findViewById(R.id.id_list_question_bank); //列表
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // State 1 is the knowledge-point section. The height fix must follow setAdapter because it
        // measures rows from the adapter that is now attached.
        if (data.get(position).getState() == 1) {
            holder.titleTv.setText(data.get(position).getTitle());
            holder.listView.setAdapter(new KnowPointAdapter(highQuestion, activity));
            // adjustListViewHeight builds and measures every row of the new adapter, so its cost
            // grows with the nested list size on each bind.
            adjustListViewHeight(holder.listView);
            //-1 显示续费，1 隐藏购买按钮，其他显示购买文字
            if (highQuestion.getIsbuyKnowPointList().equals("-1")) {
                holder.buyTv.setText("续费");
                holder.timeTv.setText("(有效期至：" + highQuestion.getKnowPointListValidity() + ")");
                highBuy = false;
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // When App.isPaused is false, the tap opens a purchase prompt; when it is
                        // true, the tap goes to LoginGuard.requireLogin instead. The same split
                        // guards every purchase path below.
                        if (!App.isPaused) {
                            final View dialog = View.inflate(activity, R.layout.dialog_need_buy, null);
                            TextView messageTv = (TextView) dialog.findViewById(R.id.id_message);
                            messageTv.setText(R.string.needBuy);
                            // The dialog is built from the dialog_need_buy layout with the needBuy
                            // message, and its buttons are looked up on the dialog after show().
                            final CustomDialog dailog = new CustomDialog(activity, 0, 0, dialog, R.style.MyDialogStyle);
                            dailog.show();
                            dailog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dailog.dismiss();
                                }
                            });
                            // Confirming builds the same intent as the buy button and then closes
                            // the dialog; cancelling only closes it.
                            dailog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //高频题库是20, 高频易错是21
                                    Intent intent = new Intent(activity, SelectServicesActivity.class);
                                    intent.putExtra("module", "20");
                                    intent.putExtra("fromid", 3);
                                    intent.putExtra("highBuy", highBuy);
                                    intent.putExtra("courseId", courseId);
                                    // isBuyOther is only added when there is more than one
                                    // section. It reports whether the error-prone list status is
                                    // exactly "1", so a renewal status of "-1" gives false.
                                    if (data.size() > 1) {
                                        intent.putExtra("isBuyOther", highQuestion.getIsbuyErrList().equals("1"));
                                    }
                                    activity.startActivity(intent);
                                    dailog.dismiss();
                                }
                            });
                        } else {
                            LoginGuard.requireLogin(activity);
                        }
                    }
                });
            } else if (highQuestion.getIsbuyKnowPointList().equals("1")) {
                // Nothing in getView sets buyTv or timeTv back to VISIBLE, so a recycled row that
                // once took this path or the other-status path keeps that view hidden.
                holder.buyTv.setVisibility(View.GONE);
                holder.timeTv.setText("(有效期至：" + highQuestion.getKnowPointListValidity() + ")");
                highBuy = false;
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A paper loader is created per tap with type 20. The nested listener's
                        // position is the tapped row of the inner list and indexes
                        // getKnowPointList.
                        questionBankHelper = new PaperLoader(activity, 20, "高频题库",
                                courseId == null ? App.getInstance().firstCourse.getId() : courseId);
                        questionBankHelper.setAnalysisMode(activity.type);
                        questionBankHelper.loadLastPaper(highQuestion.getKnowPointList().get(position).getKnowPointType());
                    }
                });
            } else {
                // Any other status: the button text comes from the section data and the validity
                // line is hidden.
                holder.buyTv.setText(data.get(position).getBuy());
                holder.timeTv.setVisibility(View.GONE);
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!App.isPaused) {
                            final View dialog = View.inflate(activity, R.layout.dialog_need_buy, null);
                            TextView messageTv = (TextView) dialog.findViewById(R.id.id_message);
                            // This other-status dialog is built and wired exactly like the renewal
                            // one above.
                            messageTv.setText(R.string.needBuy);
                            final CustomDialog dailog = new CustomDialog(activity, 0, 0, dialog, R.style.MyDialogStyle);
                            dailog.show();
                            dailog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dailog.dismiss();
                                }
                            });
                            dailog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //高频题库是20, 高频易错是21
                                    Intent intent = new Intent(activity, SelectServicesActivity.class);
                                    intent.putExtra("module", "20");
                                    intent.putExtra("fromid", 3);
                                    intent.putExtra("highBuy", highBuy);
                                    intent.putExtra("courseId", courseId);
                                    if (data.size() > 1) {
                                        intent.putExtra("isBuyOther", highQuestion.getIsbuyErrList().equals("1"));
                                    }
                                    activity.startActivity(intent);
                                    dailog.dismiss();
                                }
                            });
                        } else {
                            LoginGuard.requireLogin(activity);
                        }
                    }
                });
            }

            // The button listener is attached whatever the status, including "1" where the button
            // is hidden. It reads highBuy at click time, not at bind time.
            holder.buyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.isPaused) {
                        //高频题库是20, 高频易错是21
                        Intent intent = new Intent(activity, SelectServicesActivity.class);
                        // The buy button goes straight to the service screen without the
                        // confirmation dialog.
                        intent.putExtra("module", "20");
                        intent.putExtra("fromid", 3);
                        intent.putExtra("highBuy", highBuy);
                        intent.putExtra("courseId", courseId);
                        if (data.size() > 1) {
                            intent.putExtra("isBuyOther", highQuestion.getIsbuyErrList().equals("1"));
                        }
                        activity.startActivity(intent);
                    } else {
                        LoginGuard.requireLogin(activity);
                    }

                }
            });
        }

        // This is a separate if rather than an else-if. A row whose state is neither 1 nor 2 gets
        // no new title, adapter or listeners, and keeps whatever its recycled view last showed.
        if (data.get(position).getState() == 2) {
            // State 2 is the error-prone section, listed through QuestionBankAdapter2; again the
            // height fix follows setAdapter.
            holder.listView.setAdapter(new QuestionBankAdapter2(highQuestion, activity));
            adjustListViewHeight(holder.listView);
            holder.titleTv.setText(data.get(position).getTitle());
            //-1 显示续费，1 隐藏购买按钮，其他显示购买文字
            if (highQuestion.getIsbuyErrList().equals("-1")) {
                holder.buyTv.setText("续费");
                holder.timeTv.setText("(有效期至：" + highQuestion.getErrListValidity() + ")");
                highBuy = false;
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!App.isPaused) {
                            final View dialog = View.inflate(activity, R.layout.dialog_need_buy, null);
                            TextView messageTv = (TextView) dialog.findViewById(R.id.id_message);
                            messageTv.setText(R.string.needBuy);
                            final CustomDialog dailog = new CustomDialog(activity, 0, 0, dialog, R.style.MyDialogStyle);
                            dailog.show();
                            dailog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dailog.dismiss();
                                }
                            });
                            dailog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, SelectServicesActivity.class);
                                    intent.putExtra("module", "21");
                                    intent.putExtra("fromid", 3);
                                    intent.putExtra("highBuy", highBuy);
                                    intent.putExtra("courseId", courseId);
                                    // Here isBuyOther works the other way round: it reports
                                    // whether the knowledge-point list status is exactly "1".
                                    if (data.size() > 1) {
                                        intent.putExtra("isBuyOther", highQuestion.getIsbuyKnowPointList().equals("1"));
                                    }
                                    activity.startActivity(intent);
                                    dailog.dismiss();
                                }
                            });
                        } else {
                            LoginGuard.requireLogin(activity);
                        }
                    }
                });
            } else if (highQuestion.getIsbuyErrList().equals("1")) {
                holder.buyTv.setVisibility(View.GONE);
                holder.timeTv.setText("(有效期至：" + highQuestion.getErrListValidity() + ")");
                highBuy = false;
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Type 21 with the same course fallback. The paper type is still read from
                        // getKnowPointList at the tapped index, as in the state-1 branch.
                        questionBankHelper = new PaperLoader(activity, 21, "高频易错",
                                courseId == null ? App.getInstance().firstCourse.getId() : courseId);
                        // The activity's type is read at tap time, so a change to it after binding
                        // is picked up.
                        questionBankHelper.setAnalysisMode(activity.type);
                        questionBankHelper.loadLastPaper(highQuestion.getKnowPointList().get(position).getKnowPointType());
                    }
                });
            } else {
                holder.buyTv.setText(data.get(position).getBuy());
                holder.timeTv.setVisibility(View.GONE);
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!App.isPaused) {
                            final View dialog = View.inflate(activity, R.layout.dialog_need_buy, null);
                            TextView messageTv = (TextView) dialog.findViewById(R.id.id_message);
                            messageTv.setText(R.string.needBuy);
                            final CustomDialog dailog = new CustomDialog(activity, 0, 0, dialog, R.style.MyDialogStyle);
                            dailog.show();
                            dailog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dailog.dismiss();
                                }
                            });
                            dailog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, SelectServicesActivity.class);
                                    intent.putExtra("module", "21");
                                    intent.putExtra("fromid", 3);
                                    intent.putExtra("highBuy", highBuy);
                                    intent.putExtra("courseId", courseId);
                                    if (data.size() > 1) {
                                        intent.putExtra("isBuyOther", highQuestion.getIsbuyKnowPointList().equals("1"));
                                    }
                                    activity.startActivity(intent);
                                    dailog.dismiss();
                                }
                            });
                        } else {
                            LoginGuard.requireLogin(activity);
                        }
                    }
                });
            }

            holder.buyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.isPaused) {
                        Intent intent = new Intent(activity, SelectServicesActivity.class);
                        intent.putExtra("module", "21");
                        intent.putExtra("fromid", 3);
                        intent.putExtra("highBuy", highBuy);
                        intent.putExtra("courseId", courseId);
                        if (data.size() > 1) {
                            intent.putExtra("isBuyOther", highQuestion.getIsbuyKnowPointList().equals("1"));
                        }
                        activity.startActivity(intent);
                    } else {
                        LoginGuard.requireLogin(activity);
                    }
                }
            });
        }

        // Runs on every bind and rebuilds contentList; its result does not depend on position.
        fillSampleData(position);

        return convertView;
    }

    class ViewHolder {
        /**
         * Views of one section row, cached in the row's tag.
         */
        TextView titleTv, timeTv, buyTv;
        ChildListView listView;
    }

    /**
     * Sets a ListView's height to the sum of its rows so the list is tall enough to show every
     * row. Each row is built fresh from the adapter and measured with height spec 0, which is
     * UNSPECIFIED with size 0 and lets the row choose its own height. The list must already have
     * layout params, and a list with no adapter is left untouched.
     */
    public void adjustListViewHeight(ListView listView) {
        // The adapter is cast to BaseAdapter, so a list holding another adapter type throws here.
        BaseAdapter adpater = (BaseAdapter) listView.getAdapter();
        if (adpater == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The width spec is AT_MOST the display width, so rows are measured against the screen
        // rather than the list's real width.
        int width = View.MeasureSpec.makeMeasureSpec(activity.getWindowManager().getDefaultDisplay().getWidth(),
                View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adpater.getCount(); i++) {
            View item = adpater.getView(i, null, listView);
            item.measure(width, 0);
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers are counted as rows + 1: three rows of 100 px with a 2 px divider give 300 + 2
        // × 4 = 308.
        params.height = totalHeight + (listView.getDividerHeight() * (adpater.getCount() + 1));
        listView.setLayoutParams(params);
    }

    /**
     * Lazily creates contentList, then clears it and adds the same four fixed entries, so repeated
     * calls never grow it beyond four.
     */
    private void fillSampleData(int position) {
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        contentList.clear();
        contentList.add(new HighFrequencyListContentData("高频易错", 45, "45/100", true));
        contentList.add(new HighFrequencyListContentData("高频易错", 45, "45/100", true));
        contentList.add(new HighFrequencyListContentData("高频易错", 45, "45/100", true));
        contentList.add(new HighFrequencyListContentData("高频易错", 45, "45/100", false));
    }
}
