/*
 * Shows a searchable list of country dialing codes read from an XML asset and returns the chosen
 * code to another screen. onViewCreated injects the views and calls getCountryCode. That method
 * parses the asset into the list field, shows it through setCountryCode, and only then attaches
 * the search watcher from EventSeare. Typing filters through getAppointCode. Tapping a row starts
 * AddFriendsActivity or LogInActivity, chosen by isType, with the code in a Bundle, and finishes
 * the host activity.
 */
package fragment;

import activity.AddFriendsActivity;
import activity.LogInActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.CountryCode;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;

import divisionline.RecyclerViewItemDecoration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import state.DownloadState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

public class CountryCodeFragment extends NetworkFragment {
    @ViewInject(R.id.recyclerView_CountryCodeFragment_view_show)
    private RecyclerView recyclerView_CountryCodeFragment_view_show;

    @ViewInject(R.id.editText_CountryCodeFragment_Input_show)
    private EditText editText_CountryCodeFragment_Input_show;

    /**
     * Replaced by a new instance each time setCountryCode receives a non-empty list.
     */
    private CountryCodeAdapter adapter;

    private RecyclerViewItemDecoration recyclerViewItemDecoration;

    /**
     * Set only through newInstance. ACCURATE returns to AddFriendsActivity and LOGIN to LogInActivity;
     * with any other value a tap does nothing. It is held in a plain field, not in the arguments
     * Bundle.
     */
    private int isType;

    /**
     * A scratch slot reused by the parsing loop; each pass creates a new object, so every entry
     * added to list is distinct.
     */
    private CountryCode countryCode;

    /**
     * The full parsed list. Search results are new lists built from it, so it stays whole and can
     * be shown again when the search box is cleared.
     */
    private List<CountryCode> list = new ArrayList<>();

    private List<CountryCode> listAll = new ArrayList<>();


    /**
     * isType is written here, before any lifecycle method runs, and the click handler reads it
     * later.
     */
    public static CountryCodeFragment newInstance(int isType) {
        CountryCodeFragment fragment = new CountryCodeFragment();
        fragment.isType = isType;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerViewItemDecoration = new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        recyclerView_CountryCodeFragment_view_show.addItemDecoration(recyclerViewItemDecoration);
        recyclerView_CountryCodeFragment_view_show.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs on the main thread, so the asset is parsed synchronously while the view is being
        // set up.
        getCountryCode();
    }

    public void getCountryCode() {
        try {
            // Any exception from opening or parsing the asset is caught below. So is one from a
            // country element lacking a code or name child. In either case no list is shown and no
            // search watcher is attached.
            InputStream is = getActivity().getAssets().open(Parameter.COUNTRY_XML);
            //新建一个DocumentBuilderFactory的对象工厂
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(is);
            is.close();
            //得到所有国家结点的集合
            NodeList nodeList = document.getElementsByTagName(Parameter.COUNTRY);
            for (int i = 0; i < nodeList.getLength(); i++) {
                countryCode = new CountryCode();
                Element element = (Element) nodeList.item(i);
                // Each value is the text of the first child of the first matching element; any
                // extra code or name elements inside one country are ignored.
                countryCode.setCountryCode(element.getElementsByTagName(Parameter.COUNTRY_NAME_CODE)
                        .item(0).getFirstChild().getNodeValue());
                countryCode.setCountryName(element.getElementsByTagName(Parameter.COUNTRY_NAME_NAME)
                        .item(0).getFirstChild().getNodeValue());
                list.add(countryCode);
            }
            setCountryCode(list);
            // The watcher is added after the first display, so no filter can run before the list
            // is filled.
            EventSeare();
        } catch (Exception ex) {

        }
    }

    /**
     * Adds a new TextWatcher on each call; getCountryCode calls it once, after a successful parse.
     */
    public void EventSeare() {
        editText_CountryCodeFragment_Input_show.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering starts at two characters. Typing "C" leaves the shown rows as they
                // were, "Ch" narrows them, and clearing the box restores the full list.
                if (s.toString().length() > 1) {
                    if (!list.isEmpty()) {
                        // Always filters the full list, not the previous result, so deleting a
                        // character widens the match again.
                        setCountryCode(getAppointCode(list, s.toString()));
                    }
                } else if (s.toString().length() == 0) {
                    if (!list.isEmpty()) {
                        setCountryCode(list);
                    }
                }
            }
        });
    }

    public void setCountryCode(List<CountryCode> list) {
        // An empty list installs no adapter, so a search with no match keeps showing the rows from
        // before.
        if (list != null & !list.isEmpty()) {
            adapter = new CountryCodeAdapter(getActivity(), list);
            recyclerView_CountryCodeFragment_view_show.setAdapter(adapter);
        }
    }

    /**
     * An entry matches when its code or its name contains the typed text, so "Chin" finds "China".
     */
    public List<CountryCode> getAppointCode(List<CountryCode> list, String code) {
        List<CountryCode> listall = new ArrayList<>();
        if (code != null & list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                // indexOf compares exactly, so matching is case-sensitive: "china" does not find
                // "China". Because of the else-if, an entry whose code and name both contain the
                // text is added once.
                if (list.get(i).getCountryCode().indexOf(code) > -1) {
                    listall.add(list.get(i));
                } else if (list.get(i).getCountryName().indexOf(code) > -1) {
                    listall.add(list.get(i));
                }
            }
        }
        return listall;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeViewHodler> {
        /**
         * One listener is shared by all rows. The row is identified through the ViewHolder stored
         * in the clicked view's tag, not through the view's position.
         */
        public View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.relativeLayout_CountryCodeViewHodler_view_show:
                        // The tag is reset in every onBindViewHolder, so after recycling it yields
                        // the holder's current item.
                        CountryCodeViewHodler countryCodeViewHodler = (CountryCodeViewHodler) v.getTag();
                        CountryCode countryCode = countryCodeViewHodler.countryCode;
                        Bundle bundle = new Bundle();
                        // The selected code travels under COUNTRAT_CODE to whichever activity is
                        // started next.
                        bundle.putString(MessageType.COUNTRAT_CODE, countryCode.getCountryCode());
                        // 根据来源页面返回所选国家代码
                        switch (isType) {
                            case DownloadState.ACCURATE:
                                // The target activity is started and then the host is finished, so
                                // pressing back does not return to this list.
                                UIHelper.ShowActivity(getActivity(), AddFriendsActivity.class, bundle);
                                getActivity().finish();
                                break;
                            case DownloadState.LOGIN:
                                UIHelper.ShowActivity(getActivity(), LogInActivity.class, bundle);
                                getActivity().finish();
                                break;
                        }
                        break;
                }
            }
        };
        private Context context;
        private List<CountryCode> list;

        /**
         * Keeps the list reference it is given, which is either the full list or a filtered copy.
         */
        public CountryCodeAdapter(Context context, List<CountryCode> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public CountryCodeViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
            CountryCodeViewHodler countryCodeViewHodler = new CountryCodeViewHodler(v);
            // The listener is attached once per holder; the item it acts on changes through the
            // tag set on each bind.
            countryCodeViewHodler.relativeLayout_CountryCodeViewHodler_view_show.setOnClickListener(onClickListener);
            return countryCodeViewHodler;
        }

        @Override
        public void onBindViewHolder(CountryCodeViewHodler holder, int position) {
            CountryCode countryCode = list.get(position);
            holder.countryCode = countryCode;
            // Both the row root and the clickable layout carry the holder; the listener reads it
            // from the layout it is attached to.
            holder.itemView.setTag(holder);
            holder.relativeLayout_CountryCodeViewHodler_view_show.setTag(holder);
            holder.textView_CountryCodeViewHodler_title_view_show.setText(countryCode.getCountryName());
            holder.textView_CountryCodeViewHodler_Number_view_show.setText(countryCode.getCountryCode());
        }

        class CountryCodeViewHodler extends RecyclerView.ViewHolder {
            @ViewInject(R.id.textView_CountryCodeViewHodler_title_view_show)
            public TextView textView_CountryCodeViewHodler_title_view_show;
            @ViewInject(R.id.textView_CountryCodeViewHodler_Number_view_show)
            public TextView textView_CountryCodeViewHodler_Number_view_show;
            @ViewInject(R.id.relativeLayout_CountryCodeViewHodler_view_show)
            public RelativeLayout relativeLayout_CountryCodeViewHodler_view_show;
            public CountryCode countryCode;

            /**
             * Fills the annotated fields from the row view, so they are ready before
             * onBindViewHolder writes to them.
             */
            public CountryCodeViewHodler(View view) {
                super(view);
                ViewUtils.inject(this, view);
            }
        }
    }
}
