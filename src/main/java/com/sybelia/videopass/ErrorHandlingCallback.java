/*
 * Handles web service completions by reporting failures. An unsuccessful call gets a message built
 * from the service name, an optional detail (setUrl stores the request URL there), and the error's
 * message. That message goes to VideoPassModel as a debug report, and a dialog appears that can't
 * be cancelled. Platform errors report the throwable they wrap and show the platform_error text;
 * any other error shows connection_error. Successful completions do nothing, and subclasses
 * override onComplete to replace all of this.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sybelia.videopass.parser.PlatformErrorWithOrigException;

import org.json.JSONObject;

public class ErrorHandlingCallback implements WebServiceListener {
    
    final Context context;
    String serviceName;
    final String logTag;
    /**
     * Stays null until setErrorDetail or setUrl is called, and the message ends with "." in that
     * case.
     */
    String errorDetail;

    public ErrorHandlingCallback(Context context, String serviceName, String logTag) {
        this.context = context;
        this.serviceName = serviceName;
        this.logTag = logTag;
    }

    public void setErrorDetail(String detail) {
        errorDetail = detail;
    }

    /** The request's URL is the detail of its error report. */
    @Override
    public void setUrl(String url) {
        setErrorDetail(url);
    }

    @Override
    public void onComplete(boolean success, Throwable error, Object object) {
        if (!success) {
            if (error instanceof PlatformErrorWithOrigException) {
                String errorMsg = "Platform error in " + serviceName + " service";
                if (errorDetail != null) {
                    errorMsg += ": " + errorDetail;
                } else {
                    errorMsg += ".";
                }
                PlatformErrorWithOrigException platformError = (PlatformErrorWithOrigException) error;
                if (platformError.getThrowable() != null) {
                    // No separator goes between the detail and the throwable's message: with no
                    // detail, service "favorites/list" and message "timeout", the text is
                    // "Platform error in favorites/list service.timeout".
                    errorMsg += platformError.getThrowable().getMessage();
                }
                
                // The report carries the wrapped throwable, which may be null, not the outer
                // exception.
                JSONObject report = VideoPassModel.buildErrorReport(platformError.getThrowable(), errorMsg, logTag);
                
                VideoPassModel.getInstance().sendDebugInfo(context, report, null);
                
                // Because the dialog can't be cancelled, the close button is the only way out, and
                // it runs DialogDismissListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
                builder.setMessage(context.getString(R.string.platform_error));
                builder.setNegativeButton(context.getString(R.string.close), new DialogDismissListener());
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                String errorMsg = "Unknown error in " + serviceName + " service";
                if (errorDetail != null) {
                    errorMsg += ": " + errorDetail;
                } else {
                    errorMsg += ".";
                }
                // error may be null for a plain failure, so its message is appended only when one
                // exists.
                if (error != null) {
                    errorMsg += error.getMessage();
                }

                JSONObject report = VideoPassModel.buildErrorReport(error, errorMsg, logTag);

                VideoPassModel.getInstance().sendDebugInfo(context, report, null);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
                builder.setMessage(context.getString(R.string.connection_error));
                builder.setNegativeButton(context.getString(R.string.close), new DialogDismissListener());
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
    
    private class DialogDismissListener implements DialogInterface.OnClickListener {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With an Activity context, closing the error dialog also finishes that activity. With
            // any other context, only the dialog closes.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    @Override
    public void setServiceName(String name) {
        serviceName = name;
    }
}
