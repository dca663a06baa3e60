/*
 * Fragment that shows one ItemInfo record: its period, the social, health and fpf amounts, their
 * sum, a status badge and a pay date. Tapping the status opens AppController's status dialog.
 * Confirming calls sendStatusUpdate with stage 1, which posts a status action through ApiTask
 * tagged "zus.status". When a response with that tag arrives, refreshStatus calls sendStatusUpdate
 * with stage 0. That copies AppController's statusValue and statusDate into data and redraws.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;

public class ZusStatusFragment extends BaseFragment implements ResponseHandler {

    public TextView titleLabel;
    public TextView periodLabel;
    public TextView zusSocial;
    public TextView zusHealthcare;
    public TextView zusFpf;
    public TextView zusSumText;
    public TextView zusSumLabel;
    public TextView statusText;
    public TextView statusDateText;

    /**
     * The record shown. sendStatusUpdate at stage 0 overwrites its status and pdate in place.
     */
    public ItemInfo data;
    /**
     * Id of the record whose status is being changed. It is set when the status is tapped and
     * again when the request is sent.
     */
    public int pendingId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces data with keptRecord's result; the one-argument constructor stores its record
        // with keepRecord.
        data = keptRecord();

        refreshViews();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fx14_03_zus_v_, container, false);

        titleLabel = root.findViewById(R.id.label_title);

        periodLabel = root.findViewById(R.id.label_period);

        zusSocial = root.findViewById(R.id.text_zus_soc);
        zusHealthcare = root.findViewById(R.id.text_zus_hlt);
        zusFpf = root.findViewById(R.id.text_zus_fpf);

        zusSumLabel = root.findViewById(R.id.label_zus_sum);
        zusSumText = root.findViewById(R.id.text_zus_sum);

        statusText = (TextView) root.findViewById(R.id.text_status_);
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is stored at tap time because the confirm handler runs later and reads
                // pendingId, not data.
                ZusStatusFragment.this.pendingId = ZusStatusFragment.this.data.id;

                DialogInterface.OnClickListener listener = new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // stage = 1 selects the request branch of sendStatusUpdate.
                        sendStatusUpdate(ZusStatusFragment.this.pendingId,
                                AppController.defaultInstance.statusValue,
                                AppController.defaultInstance.statusDate,
                                1);
                    }

                };

                // The record's current status and pay date are passed in so the dialog opens with
                // its present values.
                AppController.defaultInstance.showStatusDialog((HostActivity) getActivity(),
                        listener, -1, 0, "0234", data.status, data.pdate, 0);
            }
        });

        statusDateText = root.findViewById(R.id.text_pdate_);

        return root;
    }



    public ZusStatusFragment() {
    }

    public ZusStatusFragment(ItemInfo data) {

        this.data = data;
        keepRecord(data);

    }

    @Override
    public void onResponse(int type, String response) {
        // Reacts only to "zus.status", the same tag that sendStatusUpdate gives ApiTask through
        // setListener; any other response is ignored.
        if (response.equals("zus.status")) {
            ZusStatusFragment.this.refreshStatus();
        }
    }

    @Override
    public void onMessage(int hostId, String... args) {
        // Passes the first two arguments to showServerMessage, so fewer than two throws
        // ArrayIndexOutOfBoundsException.
        AppController.defaultInstance.showServerMessage(hostId, args[0], args[1]);
    }

    public void refreshViews() {
        // A period of 1 or more shows the quarter (yq); otherwise the long month name (ym).
        String text = data.period >= 1
                ? FormatUtils.defaultInstance.formatQuarter(data.yq)
                : FormatUtils.defaultInstance.formatMonthLong(data.ym);

        periodLabel.setText(text);

        text = FormatUtils.defaultInstance.formatPrice(data.social);
        zusSocial.setText(text);

        text = FormatUtils.defaultInstance.formatPrice(data.health);
        zusHealthcare.setText(text);

        text = FormatUtils.defaultInstance.formatPrice(data.fpf);
        zusFpf.setText(text);

        text = FormatUtils.defaultInstance.formatPrice(data.sum);
        zusSumText.setText(text);

        // Defaults, each replaced by one of the branches below.
        String statusString = "0";
        Drawable dr = null;
        int status = data.status;
        int color = 0;

        // Statuses 2, 3 and 4 each get their own label and badge with white text. Any other value
        // falls back to status 0 with dark text.
        if (status != 2 && status != 3) {
            if (status != 4) {
                statusString = getResources().getString(R.string.status_0);
                dr = getResources().getDrawable(R.drawable.status0x_);
                color = getResources().getColor(R.color.app_black2);
            } else {
                statusString = getResources().getString(R.string.status_4);
                dr = getResources().getDrawable(R.drawable.status4x_);
                color = getResources().getColor(R.color.app_white);
            }
        } else if (status == 3) {
            statusString = getResources().getString(R.string.status_3);
            dr = getResources().getDrawable(R.drawable.status3x_);
            color = getResources().getColor(R.color.app_white);
        } else {
            statusString = getResources().getString(R.string.status_2);
            dr = getResources().getDrawable(R.drawable.status2x_);
            color = getResources().getColor(R.color.app_white);
        }


        // Label, badge and text colour are applied together, so all three reflect the same status.
        statusText.setText(statusString);
        statusText.setBackground(dr);
        statusText.setTextColor(color);

        // The date row is hidden when the formatted date is blank after trimming, so an empty date
        // takes no space.
        text = FormatUtils.defaultInstance.toPolishDate(data.pdate);
        if (FormatUtils.defaultInstance.trimOrEmpty(text).length() >= 1) {
            statusDateText.setText(text);
            statusDateText.setVisibility(View.VISIBLE);
        } else {
            statusDateText.setVisibility(View.GONE);
        }

    }

    public final void refreshStatus() {
        // Stage 0 ignores the other three arguments and applies AppController's stored values
        // without sending a request.
        sendStatusUpdate(0, 0, null, 0);
    }

    public final void sendStatusUpdate(int recordId, int value, String date, int stage) {
        // Stage 1 or above sends the change to the server; a lower stage applies it locally.
        if (stage >= 1) {

            pendingId = recordId + 0;

            // The date is normalized by FormatUtils, then trimmed before it is placed between
            // quotes in the request body.
            date = FormatUtils.defaultInstance.normalizeDate(date);
            ApiTask requestTask = new ApiTask();

            requestTask.setListener(this, "zus.status");

            // The body is built by concatenation. For record 7, value 2 and a date d, it reads
            // {"action":"status",  "what":"zus", "id":7, "value":2, "pdate":"d"}.
            requestTask.execute("bookkeeping",
                    "{\"action\":\"status\", "
                            + " \"what\":\"zus\","
                            + " \"id\":" + Integer.toString(recordId) + ","
                            + " \"value\":" + Integer.toString(value) + ","
                            + " \"pdate\":\"" + FormatUtils.defaultInstance.trimOrEmpty(date) + "\""
                            + "}");

        } else {

            // Takes the status and date last stored in AppController.defaultInstance, the same
            // fields the confirm handler sent.
            AppController controller = AppController.defaultInstance;
            data.status = controller.statusValue;
            data.pdate = controller.statusDate;
            refreshViews();

        }

    }
}
