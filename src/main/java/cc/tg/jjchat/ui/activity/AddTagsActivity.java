/*
 * Shows the tag-adding screen from the n_addtags_acticity layout and sends clicks from its close,
 * add and random buttons to one listener. Only the close button has a case in that listener: it
 * returns RESULT_OK to the caller and finishes the activity.
 */
package cc.tg.jjchat.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cc.tg.jjchat.R;

public class AddTagsActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "AddTagsActivity";
	private ImageButton closeBtn;
	private EditText addtags_edittext;
	private Button addBtn,randomBtn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_addtags_acticity);
		initView();
	}
	
	/**
	 * Must run after setContentView in onCreate, since findViewById searches the layout that call
	 * inflated.
	 */
	private void initView() {
		closeBtn = (ImageButton) findViewById(R.id.closeBtn);
		addtags_edittext = (EditText) findViewById(R.id.addtags_edittext);
		addBtn = (Button) findViewById(R.id.addtags_addBtn);
		randomBtn = (Button) findViewById(R.id.addtags_randomBtn);
		
		closeBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		randomBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeBtn:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
