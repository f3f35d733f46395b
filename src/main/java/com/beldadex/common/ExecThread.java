/*
 * Runs a callback's exec_in_thread on a new thread, then its exec_in_handler on the thread that
 * called execfunc or execfuncAnyc, through a Handler bound to that caller's Looper. The shared
 * runnable posts WHAT in finally, so the handler step runs even when the background work throws.
 * execfunc wraps the work in a progress dialog from BaseActivity and dismisses it in the handler,
 * while execfuncAnyc shows no dialog. Each call builds a fresh thread and handler in the fields.
 */
package com.beldadex.common;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.beldadex.activity.BaseActivity;

public class ExecThread
{
  private static final int WHAT = 123;
  private String msgString;
  private ProgressDialog progressDialog;
  private Handler exechandler;
  private Thread thread;
  private ExecThreadCallback execThreadCallback;
  public ExecThread(String msgString, ExecThreadCallback execThreadCallback) {
    this.msgString = msgString;
    this.execThreadCallback = execThreadCallback;
  }
  
  /**
   * Leaves msgString null; execfuncAnyc never reads it.
   */
  public ExecThread( ExecThreadCallback execThreadCallback) {
	    this.execThreadCallback = execThreadCallback;
	  }

  Runnable runnable = new Runnable()
  {
    public void run()
    {
      // Exceptions are printed, not thrown; finally still posts the message, so the handler step
      // and dialog dismissal always run.
      try {
        ExecThread.this.execThreadCallback.exec_in_thread();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        ExecThread.this.exechandler.sendEmptyMessage(WHAT);
      }
    }
  };


  public void execfunc() {
    this.progressDialog = BaseActivity.showInfoProgressDialog(this.msgString);
    this.progressDialog.show();
        this.thread = new Thread(this.runnable);
    // Assigned before start, so the worker's finally block never sees a null exechandler.
    this.exechandler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
        case ExecThread.WHAT:
          ExecThread.this.execThreadCallback.exec_in_handler();
          boolean waiting = true;
          while (waiting) {
            try {
              // The worker sends its message in finally, so join only waits for run to return; the
              // loop retries after an interrupt until it does.
              ExecThread.this.thread.join();
              waiting = false;
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
        // Sits outside the switch, so any message reaching this handler dismisses the dialog.
        ExecThread.this.progressDialog.dismiss();
      }
    };
    this.thread.start();
  }
  
	public void execfuncAnyc(){
		thread = new Thread(runnable);
		exechandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT:
					execThreadCallback.exec_in_handler();
					boolean waiting = true;
					while (waiting) {
						try {
							thread.join();
							waiting = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		thread.start();
	}
  
  public interface ExecThreadCallback {
    public void exec_in_handler();
    public void exec_in_thread();
  }
}
