/*
 * Runs one form-encoded POST to the server off the main thread and delivers the parsed JSON answer
 * when it completes. doInBackground writes the action string as the request body, reads the whole
 * response into memory and parses it as a JSON object. onPostExecute then receives that object
 * together with any exception. It logs the exception, passes STATUS and MSG to the optional
 * StandardListener, and finally calls the TaskListener with the action name. The server address is
 * read once in the constructor, so a changed setting affects only tasks created afterwards.
 */
package cz.callelor.hlavni;

import android.content.Context;
import android.support.annotation.Nullable;

import cz.callelor.BuildConfig;
import cz.callelor.hlavni.base.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends one command to the app's server (a form POST) and hands its JSON answer, or null on any
 * failure, to the listener. The address is BuildConfig.serverInfo unless the setting "serverInfo"
 * names another.
 */
public class AsyncService extends ExceptionAsyncTask<Void, Void, JSONObject> {
  private static final String TAG = "AS";
  private final TaskListener taskListener;
  /**
   * Name handed back to the TaskListener, so one listener can tell several commands apart.
   */
  private final String nameAction;
  /**
   * Form body sent as is, with no further encoding; callers encode their values themselves.
   */
  private final String action;
  private final String serverInfo;
  /**
   * Optional; it must be set before the task finishes, because it is only read in onPostExecute.
   */
  private StandardListener standardListener;

  public interface TaskListener {
    void onFinished(String nameAction, @Nullable JSONObject result);
  }

  /** Receives the answer's STATUS and MSG, when the answer has a STATUS. */
  public interface StandardListener {
    void onReturn(int stReturn, String msg);
  }

  public AsyncService(TaskListener taskListener, Context context, String nameAction) {
    // Builds the body from the command name alone, as cmd=<nameAction>&aid=<Android id>.
    this(taskListener, context, nameAction, new SettingOp(context).getActionString(nameAction));
  }

  public AsyncService(TaskListener taskListener, Context context, String nameAction, String action) {
    this.taskListener = taskListener;
    this.nameAction = nameAction;
    this.action = action;
    serverInfo = new SettingOp(context).getString("serverInfo", BuildConfig.serverInfo);
  }

  public void setupStandardListener(StandardListener standardListener) {
    this.standardListener = standardListener;
  }

  @Override
  protected JSONObject doInBackground() throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(serverInfo).openConnection();
    try {
      // Allows 15 s to connect and 30 s for each read.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      // Setting doOutput makes HttpURLConnection send a POST with a body.
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      // Closing the output stream finishes the request body before the answer is read.
      try (OutputStream out = connection.getOutputStream()) {
        out.write(action.getBytes("UTF-8"));
      }
      ByteArrayOutputStream odpoved = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
          odpoved.write(buffer, 0, n);
        }
      }
      // An answer that is not a JSON object throws JSONException here.
      return new JSONObject(odpoved.toString("UTF-8"));
    } finally {
      // Runs on success and on failure alike, so the connection is always released.
      connection.disconnect();
    }
  }

  @Override
  protected void onPostExecute(Exception e, JSONObject result) {
    if (e != null) {
      MyLog.e(TAG, e);
    }
    // STATUS is reported only when present; a missing MSG arrives as an empty string from
    // optString.
    if (standardListener != null && result != null && result.has("STATUS")) {
      standardListener.onReturn(result.optInt("STATUS"), result.optString("MSG"));
    }
    if (taskListener != null) {
      taskListener.onFinished(nameAction, result);
    }
  }
}
