/*
 * A countdown that keeps the device locked for a user-chosen time, with Device Administrator
 * rights granted to the Controller component. Tapping the hour, minute or second box opens a
 * two-digit picker dialog that writes the chosen value into that box. The start button turns the
 * three boxes into milliseconds and runs a one-second CountDownTimer. On every tick the timer
 * locks the screen, shows the seconds left and updates a single notification. When admin rights
 * are not active at creation, the screen hands off to intro and closes.
 */
package com.example.olsencheung.lockyourphoneproject;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity{

    Button enable_Button;
    Button startButton;
    Button helpB;
    /**
     * Obtained once in onCreate and used for the admin checks at startup and on the enable button,
     * for removing admin rights, and for lockNow on each timer tick.
     */
    DevicePolicyManager mDPM;
    /**
     * Names the Controller receiver as the admin component, the same one intro asks the system to
     * activate.
     */
    ComponentName mAdminName;
    TextView timeLeft;
    TextView minuteInput;
    TextView secondInput;
    TextView hourInput;
    ImageView helpPage;
    /**
     * One builder shared by the start handler and the timer callbacks; each notify builds from
     * whatever icon, intent and title it holds at that moment.
     */
    NotificationCompat.Builder remainTimeNoti;
    /**
     * Stays null until the first start, which is why onDestroy checks it before cancelling.
     */
    CountDownTimer lockTimer;
    /**
     * Every notify uses this one ID, so each tick replaces the same notification instead of adding
     * another.
     */
    private final static int IDofNoti = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        enable_Button = (Button) findViewById(R.id.enableButton);
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mAdminName = new ComponentName(this, Controller.class);

        timeLeft = (TextView) findViewById(R.id.timeLeft);
        Typeface avenir = Typeface.createFromAsset(getAssets(),"fonts/avenir_font.ttf");

        secondInput = (TextView) findViewById(R.id.secondInput);
        minuteInput= (TextView) findViewById(R.id.minuteInput);
        startButton = (Button) findViewById(R.id.startButton);
        helpB = (Button) findViewById(R.id.helpButton);
        hourInput = (TextView) findViewById(R.id.hourInput);
        helpPage = (ImageView) findViewById(R.id.helpPage);
        remainTimeNoti = new NotificationCompat.Builder(this);
        // Tapping the notification dismisses it as well as opening its content intent.
        remainTimeNoti.setAutoCancel(true);


        timeLeft.setTypeface(avenir);
        secondInput.setTypeface(avenir);
        minuteInput.setTypeface(avenir);
        hourInput.setTypeface(avenir);
        hourInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a new dialog; the hour, minute and second handlers differ only
                // in the label text and in which box they fill.
                final AlertDialog.Builder secondPopUps = new AlertDialog.Builder(MainActivity.this);
                View secondPopUpView = getLayoutInflater().inflate(R.layout.popup_time_setter, null);
                final NumberPicker firstDigit = (NumberPicker) secondPopUpView.findViewById(R.id.secondRollerFirstDigit);
                final NumberPicker secondDigit = (NumberPicker) secondPopUpView.findViewById(R.id.secondRollerSecondDigit);
                Button okayButton = (Button) secondPopUpView.findViewById(R.id.acceptButton);
                TextView timeUnitText =  (TextView) secondPopUpView.findViewById(R.id.timeUnitText);
                timeUnitText.setText("Hour");
                secondPopUps.setView(secondPopUpView);
                final AlertDialog displayDialog = secondPopUps.create();
                displayDialog.show();
                // Each picker runs 0 to 9, so the two together give values from 00 to 99.
                firstDigit.setMaxValue(9);
                firstDigit.setMinValue(0);
                secondDigit.setMaxValue(9);
                secondDigit.setMinValue(0);


                okayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // secondDigit is the tens digit and firstDigit the units, so secondDigit 4
                        // and firstDigit 7 write "47".
                        hourInput.setText(Integer.toString(secondDigit.getValue()) +
                                Integer.toString(firstDigit.getValue()));
                        displayDialog.dismiss();
                    }
                });

            }
        });

        // Same picker dialog as the hour box, labelled "Minute" and writing into minuteInput.
        minuteInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder secondPopUps = new AlertDialog.Builder(MainActivity.this);
                View secondPopUpView = getLayoutInflater().inflate(R.layout.popup_time_setter, null);
                final NumberPicker firstDigit = (NumberPicker) secondPopUpView.findViewById(R.id.secondRollerFirstDigit);
                final NumberPicker secondDigit = (NumberPicker) secondPopUpView.findViewById(R.id.secondRollerSecondDigit);
                Button okayButton = (Button) secondPopUpView.findViewById(R.id.acceptButton);
                TextView timeUnitText =  (TextView) secondPopUpView.findViewById(R.id.timeUnitText);
                timeUnitText.setText("Minute");
                secondPopUps.setView(secondPopUpView);
                final AlertDialog displayDialog = secondPopUps.create();
                displayDialog.show();
                firstDigit.setMaxValue(9);
                firstDigit.setMinValue(0);
                secondDigit.setMaxValue(9);
                secondDigit.setMinValue(0);


                okayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        minuteInput.setText(Integer.toString(secondDigit.getValue()) +
                                Integer.toString(firstDigit.getValue()));
                        displayDialog.dismiss();
                    }
                });

            }
        });
        // Same picker dialog again, labelled "Second" and writing into secondInput.
        secondInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder secondPopUps = new AlertDialog.Builder(MainActivity.this);
                View secondPopUpView = getLayoutInflater().inflate(R.layout.popup_time_setter, null);
                final NumberPicker firstDigit = (NumberPicker) secondPopUpView.findViewById(R.id.secondRollerFirstDigit);
                final NumberPicker secondDigit = (NumberPicker) secondPopUpView.findViewById(R.id.secondRollerSecondDigit);
                Button okayButton = (Button) secondPopUpView.findViewById(R.id.acceptButton);
                TextView timeUnitText =  (TextView) secondPopUpView.findViewById(R.id.timeUnitText);
                timeUnitText.setText("Second");
                secondPopUps.setView(secondPopUpView);
                final AlertDialog displayDialog = secondPopUps.create();
                displayDialog.show();
                firstDigit.setMaxValue(9);
                firstDigit.setMinValue(0);
                secondDigit.setMaxValue(9);
                secondDigit.setMinValue(0);


                okayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondInput.setText(Integer.toString(secondDigit.getValue()) +
                                Integer.toString(firstDigit.getValue()));
                        displayDialog.dismiss();
                    }
                });

            }
        });


        // Startup gate: the timer screen is only set up for use when admin rights are already
        // active.
        boolean active = mDPM.isAdminActive(mAdminName);
        if (active == true) {
            enable_Button.setText("DISABLE");
            startButton.setVisibility(View.VISIBLE);
            enable_Button.setVisibility(View.GONE);
        } else {
            enable_Button.setText("ENABLE");
            startButton.setVisibility(View.GONE);
            // Without admin rights the intro screen takes over, and this activity closes so Back
            // does not return to it.
            Intent intent = new Intent(getApplicationContext(), intro.class);
            startActivity(intent);
            finish();
        }

        enable_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time, because admin rights can change after onCreate.
                boolean active = mDPM.isAdminActive(mAdminName);
                if (active) {
                    //the app was enabled
                    mDPM.removeActiveAdmin(mAdminName);
                    enable_Button.setText("Enable");
                } else {
                    //the app was disabled
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            "To gain access to lock your phone");
                    // Request code 1 is the case that onActivityResult handles for this screen.
                    startActivityForResult(intent, 1);
                }
            }
        });



        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeLeft.clearComposingText();
                // Empty or "00" boxes become "0", so parseInt below never sees an empty string and
                // the all-zero check needs to test only "0".
                if (secondInput.getText().toString().matches("")||secondInput.getText().toString().matches("00")){
                    secondInput.setText("0");
                }
                if (minuteInput.getText().toString().matches("")||minuteInput.getText().toString().matches("00")){
                    minuteInput.setText("0");
                }
                if (hourInput.getText().toString().matches("")||hourInput.getText().toString().matches("00")){
                    hourInput.setText("0");
                }
                // When all three boxes are zero, the code shows a message and starts no timer.
                if(secondInput.getText().toString().matches("0") && minuteInput.getText().toString().matches("0")&& hourInput.getText().toString().matches("0")){
                    timeLeft.setText("You have to input time in the minute and second box!");
                }
                else{
                    // Picker text such as "05" parses to 5.
                    int seconds = Integer.parseInt(secondInput.getText().toString());
                    int minutes = Integer.parseInt(minuteInput.getText().toString());
                    int hours = Integer.parseInt(hourInput.getText().toString());
                    // Example: 1 hour, 2 minutes and 3 seconds gives 3000 + 120000 + 3600000 =
                    // 3,723,000 ms; the largest input, 99:99:99, is 362,439,000 ms, which fits in
                    // an int.
                    final int remainTime = seconds*1000 + minutes*1000*60 + hours*60*60*1000;
                    remainTimeNoti.setSmallIcon(R.drawable.ic_lock_open_white_24dp);
                    remainTimeNoti.setPriority(NotificationCompat.PRIORITY_MAX);
                    Intent i = new Intent(v.getContext(),MainActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tapping the notification relaunches this activity; FLAG_UPDATE_CURRENT
                    // reuses the PendingIntent for request code 0 and replaces its extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(v.getContext(),0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    remainTimeNoti.setContentIntent(pendingIntent);
                    final NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posts the notification as soon as the countdown starts, before the first
                    // tick sets a title.
                    notiManager.notify(IDofNoti, remainTimeNoti.build());
                    startButton.setBackgroundResource(R.drawable.rsz_lock_resized);
                    // Stays disabled while the timer runs, so a second overlapping countdown
                    // cannot start; onFinish enables it again.
                    startButton.setEnabled(false);
                    // Ticks every 1000 ms until remainTime has passed.
                    lockTimer = new CountDownTimer(remainTime, 1000) {
                        //update text View
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The lock is applied again on every tick, so the device is locked
                            // within about a second of being unlocked until the countdown ends.
                            mDPM.lockNow();
                            // Integer division drops the fraction, so 59,400 ms shows as 59.
                            timeLeft.setText( millisUntilFinished / 1000 + "\n more second unite unlock");
                            remainTimeNoti.setContentTitle("Time remaining: " + millisUntilFinished /1000);
                            notiManager.notify(IDofNoti, remainTimeNoti.build());
                        }

                        @Override
                        public void onFinish() {
                            // Puts the button back to its idle look and state and marks the
                            // notification as completed.
                            timeLeft.setText("Lock completed");
                            startButton.setBackgroundResource(R.drawable.custom_button);
                            startButton.setEnabled(true);
                            remainTimeNoti.setContentTitle("Lock Completed!");
                            notiManager.notify(IDofNoti, remainTimeNoti.build());
                            // Clearing the boxes means a start without new input reaches the "all
                            // zero" message through the empty-text check.
                            hourInput.setText("");
                            minuteInput.setText("");
                            secondInput.setText("");
                        }
                    }.start();
                }


            }
        });


        Button numberButton = (Button) findViewById(R.id.numberButton);



        helpB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enables the image before the toggle so that it can take the tap that hides it
                // again.
                helpPage.setEnabled(true);
                imageAnimation();

            }
        });

        helpPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageAnimation();
                // Disabled, the image no longer fires its click listener, so another tap during
                // the fade-out cannot start a second toggle.
                helpPage.setEnabled(false);

            }
        });

    }
    /**
     * Fades helpPage in or out over 200 ms, depending on whether it is visible when called.
     */
    public void imageAnimation (){
        final boolean visibleAtStart = helpPage.getVisibility() == View.VISIBLE;
        // The direction is read from the visibility before the animation starts: visible fades
        // from 1 to 0, and anything else fades from 0 to 1.
        Animation animation = visibleAtStart ? new AlphaAnimation(1f,0f) : new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation changes only how the view is drawn, so the final visibility
                // has to be set here when it ends.
                if (visibleAtStart)
                helpPage.setVisibility(View.INVISIBLE);
                else
                    helpPage.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Raises the image above its siblings so the fade is not hidden behind other views.
        helpPage.bringToFront();
        helpPage.startAnimation(animation);
    }





    @Override
    protected void onDestroy() {
        // Ends the countdown with this screen, so it stops locking and updating views that are gone.
        if (lockTimer != null) {
            lockTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from the enable button's admin request; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The button is hidden once rights are granted; a refusal only shows a toast
                    // and leaves the button in place.
                    enable_Button.setVisibility(View.GONE);
                } else
                Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
