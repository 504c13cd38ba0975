/*
 * AsyncTask base that lets subclasses throw from background work. doInBackground stores the
 * parameters and catches any Exception, which yields a null result. onPostExecute then hands that
 * exception, or null, to the subclass together with the result on the main thread.
 */
package cz.callelor.hlavni;

import android.os.AsyncTask;

public abstract class ExceptionAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
  private Exception exception = null;
  private Params[] params;

  @Override
  protected final Result doInBackground(Params... params) {
    Result result = null;

    try {
      this.params = params;
      result = doInBackground();
    } catch (Exception e) {
      exception = e;
    }
    return result;
  }

  @Override
  protected final void onPostExecute(Result result) {
    super.onPostExecute(result);
    onPostExecute(exception, result);
  }

  protected abstract Result doInBackground() throws Exception;

  protected abstract void onPostExecute(Exception e, Result result);

  public Params[] getParams() {
    return params;
  }
}
