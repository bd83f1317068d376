/*
 * Counts app launches in a private preferences file and, from the tenth launch on, shows a
 * three-button dialog asking the user to rate the app. countLaunch passes its own preferences
 * editor into showRateDialog, so the Rate and No thanks buttons set the stop flag through the same
 * editor that stored the launch count. Once that flag is stored, launches are no longer counted
 * and the dialog does not appear again.
 */
package com.norvotia.smartenglishidioms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater
{
    public static void countLaunch(final Context context)
    {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // After Rate or No thanks has been pressed, the method returns here, so nothing is counted
        // or shown.
        if (sharedPreferences.getBoolean("dontshowagain", false))
        {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final long launchCount = sharedPreferences.getLong("launch_count", 0L) + 1L;
        editor.putLong("launch_count", launchCount);
        // The count keeps rising past the threshold, so launches 10, 11 and 12 each show the
        // dialog until the flag is set.
        if (launchCount >= 10L)
        {
            showRateDialog(context, editor);
        }
        // Dialog.show() returns at once, so this commit runs before any button is clicked and the
        // new count is saved whatever the user later chooses.
        editor.commit();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate");
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView textView = new TextView(context);
        textView.setText("If you like this app, please take a moment to rate it. Thanks for your support!");
        textView.setPadding(4, 1, 4, 6);
        linearLayout.addView(textView);
        Button button = new Button(context);
        button.setText("Rate");
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // A null editor is accepted; the store page still opens, but the choice is not
                // stored.
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvotia.smartenglishidioms")));
                dialog.dismiss();
            }
        });
        linearLayout.addView(button);
        button = new Button(context);
        button.setText("Remind me later");
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Only dismisses, so the next launch shows the dialog again.
                dialog.dismiss();
            }
        });
        linearLayout.addView(button);
        button = new Button(context);
        button.setText("No, thanks");
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        linearLayout.addView(button);
        dialog.setContentView(linearLayout);
        dialog.show();
    }


}
