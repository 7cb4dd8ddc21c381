/*
 * Builds a feedback form with a subject spinner filled from a string array, a message field and a
 * send button. On send it hides the keyboard and packs the recipient from a string resource, the
 * selected subject and the typed text into an ACTION_SEND intent, then opens a chooser for a
 * result. When the chooser returns, onActivityResult shows a dialog that cannot be dismissed any
 * other way, and its OK button closes the activity.
 */
package at.samsung.powersleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import at.samsung.powersleep.core.Utils;

public class FeedbackActivity extends Activity {
	
	private Button mButtonSend;
	/**
	 * Holds the subject chosen at the most recent send; it is assigned only inside the click
	 * handler.
	 */
	private String mTextSubject;
	private EditText mTextMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		final Typeface font = Utils.getLightTypeface(this);
				 
		mButtonSend = (Button)findViewById(R.id.feedbackbutton);
		final Spinner mSubject = (Spinner)findViewById(R.id.feedbackspinner);
		mTextMessage = (EditText)findViewById(R.id.feedbackcontent);
		mTextMessage.setTypeface(font);
		
		TextView mHeadline = (TextView) findViewById(R.id.headline);
		mHeadline.setTypeface(font);
		
		String[] array = getResources().getStringArray(R.array.feedback_arrays);		
		// The closed spinner shows its rows in the light font, and the dropdown rows get black
		// text.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, array)
		{
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) 
			{
				// The cast assumes the root view of custom_spinner is a TextView; any other root
				// type throws ClassCastException here.
				final View v = super.getView(position, convertView, parent);		
				((TextView) v).setTypeface(font);		
				return v;
			}

			@Override
			public View getDropDownView(final int position, final View convertView, final ViewGroup parent) 
			{
				// The platform simple_spinner_dropdown_item layout set below has a CheckedTextView
				// root, so this cast matches it.
				final View v = super.getDropDownView(position, convertView, parent);		
				((CheckedTextView) v).setTextColor(Color.BLACK);	
				return v;
			}
		};
		
		// The dropdown resource replaces the one given to the constructor, so getDropDownView
		// inflates the platform layout while getView keeps custom_spinner.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubject.setAdapter(adapter);
		
		mButtonSend.setTypeface(font);
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTextMessage.getWindowToken(), 0);				
				String to = FeedbackActivity.this.getResources().getString(R.string.feedback_email); 
				String message = mTextMessage.getText().toString();
				// The cast holds because the adapter is built from a String array, so each item is
				// a String.
				mTextSubject = (String) mSubject.getSelectedItem();
				
				Intent email = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL expects a String array even for a single recipient.
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to});
				email.putExtra(Intent.EXTRA_SUBJECT, mTextSubject);
				email.putExtra(Intent.EXTRA_TEXT, message);

				// The message/rfc822 type limits the chooser to apps that handle email-style
				// messages.
				email.setType("message/rfc822");
				startActivityForResult(Intent.createChooser(email, FeedbackActivity.this.getResources().getString(R.string.chooserheader)), 1);
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Running this in onStart plays the slide animation on every start, not only the first
		// one.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Moves focus to the headline and away from the message field, provided the layout makes
		// the headline focusable.
		findViewById(R.id.headline).requestFocus();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){		
		// Clears the window background before the dialog is shown over it.
		this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTextMessage.getWindowToken(), 0);
		// Because the dialog is not cancelable, the only way out is OK, which dismisses the dialog
		// and then finishes the activity.
		new AlertDialog.Builder(this)
		.setMessage(R.string.feedback_sent)
		.setCancelable(false)
		.setPositiveButton(R.string.feedback_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						FeedbackActivity.this.finish();						
					}
				}
		).show();
		
	}
}
