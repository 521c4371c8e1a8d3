/*
 * Lets the user type a message, sends it through APILoaderHelper.postToSupport and reports the
 * outcome in an alert. The send button stays disabled while the request is in flight, so one tap
 * gives one request. The callback turns the button back on whatever the result. On success the
 * text field is cleared; on any failure the server's error text is shown when there is one, and a
 * fixed message otherwise.
 */
package ru.dalvanix.loyalty.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.ResponseInfo;
import ru.dalvanix.loyalty.modules.APILoaderHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

/**
 * Sends a message to the cafe's support and shows the server's answer.
 */
public class SupportFragment extends Fragment {

    private EditText messageEditText;
    private Button sendButton;

    /**
     * Kept empty and public because the framework recreates fragments through this constructor.
     */
    public SupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support, container, false);
        messageEditText = (EditText) v.findViewById(R.id.message_edit_text);
        sendButton = (Button) v.findViewById(R.id.send_button);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title is set once the host activity exists. The cast below requires the host to be
        // an AppCompatActivity with a support action bar.
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Поддержка");
    }

    private void sendMessage() {
        sendButton.setEnabled(false);

        APILoaderHelper.postToSupport(getActivity(), messageEditText.getText().toString(), new APILoaderHelper.postToSupportCompleted() {
            @Override
            public void completed(ResponseInfo responseInfo, boolean success) {
                // Re-enabled before the checks below, so the button comes back on every outcome,
                // even when the page has been left.
                sendButton.setEnabled(true);

                // The answer can arrive after the page has been left.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // Any of three signals counts as failure: the transport flag, a missing body, or
                // the body's own success flag. Example: success true with responseInfo.success
                // false and an empty errorText shows the fixed fallback text.
                if (!success || responseInfo == null || !responseInfo.success) {
                    String errorText = responseInfo != null && responseInfo.errorText != null && !responseInfo.errorText.isEmpty()
                            ? responseInfo.errorText : "Ошибка отправки сообщения";
                    UIUtils.showAlertDialog(getActivity(), errorText, "ОК");
                    return;
                }

                messageEditText.setText("");
                UIUtils.showAlertDialog(getActivity(), "Сообщение отправлено", "ОК");
            }
        });
    }
}
