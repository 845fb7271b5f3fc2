/*
 * Lets the user pick desire tags from lists fetched through a bound service proxy, then passes the
 * chosen tag ids to the interest-tag screen. A progress dialog appears at creation, and the first
 * fetch runs once the service connects. Each later fetch comes from the random button and answers
 * to this activity's own listener methods. Checkbox clicks add tags to or remove them from
 * choiceTags. refreshTags redraws the chosen tags and the latest fetched list together, so choices
 * survive a refresh.
 */
package cc.tg.jjchat.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.model.Tag;
import cc.tg.jjchat.model.mud.MUDTagListRequest;
import cc.tg.jjchat.model.mud.MUDTagListResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.util.ToastUtils;
import cc.tg.jjchat.util.uil.UIL;

import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;

public class NewChoiceDesireTagsActivity extends Activity implements ServiceBindHelper.Callback,RequestListener<MUDTagListResp>, View.OnClickListener{

	private static final String TAG = "NewChoiceDesireTagsActivity";
	
	private ImageView userhead;
	private FlowLayout tagsLayout;
	/**
	 * Keeps the tags in the order they were checked; the next button reads their ids from here.
	 */
	private ArrayList<Tag> choiceTags;//已选择的意愿标签
	private MUDProxy mudProxy;
	private TagViewClickListener tagViewClickListener = new TagViewClickListener();
	private MUDTagListResp tagListResp;
	private ProgressDialog dialog;
	private MUDTagListRequest listRequest;
	private Button randomBtn,nextBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_acitivty_choice_desire_tags);
		initView();
		// The same dialog is hidden rather than dismissed after each fetch, so getNewTags can show
		// it again.
		dialog = ProgressDialog.show(this, null, "请稍后，正在获取标签信息……");
		
		listRequest = new MUDTagListRequest();
		// The same request object is reused for the first fetch and for every random fetch.
		listRequest.setTypes(2);
		mudProxy = new MUDProxy(NewChoiceDesireTagsActivity.this, this);
    	mudProxy.setup();
    	
    	// Both fields are created in onCreate, so refreshTags can read them whenever a fetch
    	// completes.
    	choiceTags = new ArrayList<Tag>();
    	tagListResp = new MUDTagListResp();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		userhead = (ImageView) findViewById(R.id.actionbar_userhead);
		userhead.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.actionbar_nextBtn);
		nextBtn.setOnClickListener(this);
		tagsLayout = (FlowLayout) findViewById(R.id.choice_desire_tags_flowlayout);
		randomBtn = (Button) findViewById(R.id.choice_desire_tags_randomBtn);
		randomBtn.setOnClickListener(this);
		// Reads the avatar URL from the default profile with no null check, so a default profile
		// must exist before this screen opens.
		String url = new DefaultProfileManager(this).getDefaultUserProfile()
                .getAvatar();
		UIL.displayPortrait(url, userhead);
		
	}

	/**
	 * Rebuilds the whole flow layout: chosen tags come first and checked, then every fetched tag
	 * comes unchecked, each inflated from the same checkbox layout and carrying its Tag as the
	 * view tag.
	 */
	private void refreshTags(){
    	tagsLayout.removeAllViews();
    	for (int i = 0; i < choiceTags.size(); i++) {
			Tag tag = choiceTags.get(i);
			CheckBox tagBtn = (CheckBox) getLayoutInflater().inflate(R.layout.new_layout_desire_tags, tagsLayout, false);
			tagBtn.setTag(tag);
			tagBtn.setText(tag.getTitle());
			tagBtn.setChecked(true);
			tagBtn.setOnClickListener(tagViewClickListener);
			tagsLayout.addView(tagBtn);
		}
    	for (int i = 0; i < tagListResp.getList().size(); i++) {
			Tag tag = tagListResp.getList().get(i);
			CheckBox tagBtn = (CheckBox) getLayoutInflater().inflate(R.layout.new_layout_desire_tags, tagsLayout, false);
			tagBtn.setTag(tag);
			tagBtn.setText(tag.getTitle());
			tagBtn.setChecked(false);
			tagBtn.setOnClickListener(tagViewClickListener);
			tagsLayout.addView(tagBtn);
		}
    }
	
	//随机获取标签信息
	private void getNewTags() {
		// Shows the dialog again and fetches a new list. The answer goes to this activity's
		// onComplete or onException.
		dialog.show();
		mudProxy.listTag(listRequest, NewChoiceDesireTagsActivity.this);
	}
	
	private class TagViewClickListener implements View.OnClickListener {
		
		/**
		 * The checkbox has already toggled when onClick runs, so isChecked gives the new state.
		 * Unchecking removes the first equal entry through ArrayList.remove(Object).
		 */
		@Override
		public void onClick(View v) {
			CheckBox tagBtn = (CheckBox) v;
	    	Tag tag = (Tag) tagBtn.getTag();
	    	if(tagBtn.isChecked()){
	    		choiceTags.add(tag);
	    	}else{
	    		choiceTags.remove(tag);
	    	}
		}
	}

	/**
	 * First fetch after binding. Its own listener has its own failure message, kept apart from the
	 * random-fetch messages below.
	 */
	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		mudProxy.listTag(listRequest, new RequestListener<MUDTagListResp>() {

            @Override
            public void onComplete(MUDTagListResp resp) {
            	tagListResp = resp;
            	refreshTags();
            	dialog.hide();
            }

            @Override
            public void onException(int error, String errorDesc) {
                Log.d(TAG, "获取标签数据失败！");
                ToastUtils.show(NewChoiceDesireTagsActivity.this, "获取标签数据失败！");
              dialog.hide();
            }
        });
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		mudProxy = null;
	}

	/**
	 * Replaces the fetched list and redraws the tags; choices already made are kept because
	 * refreshTags draws choiceTags first.
	 */
	@Override
	public void onComplete(MUDTagListResp resp) {//成功获取标签数据
		tagListResp = resp;
    	refreshTags();
    	dialog.hide();
	}

	@Override
	public void onException(int error, String errorDesc) {//标签数据获取失败
		Log.d(TAG, "随叽失败");
        ToastUtils.show(NewChoiceDesireTagsActivity.this, "随叽失败，请重试！");
        dialog.hide();
	}

	/**
	 * Next requires at least one chosen tag. It copies each tag's tid in order into an Integer
	 * list under the key "arrayList", starts the interest-tag screen and finishes, so back does
	 * not return here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_userhead:
				Intent intent = new Intent();
	        	intent.setClass(NewChoiceDesireTagsActivity.this, NewChoicePhotoActivity.class);
	        	startActivity(intent);
				break;
			case R.id.actionbar_nextBtn:
				if(choiceTags.size()==0){
					Toast.makeText(NewChoiceDesireTagsActivity.this,"请至少选择一个意愿标签", Toast.LENGTH_SHORT).show();
				}else{
					// Dismisses the dialog before the activity finishes, so the window is released
					// rather than only hidden.
					dialog.dismiss();
					ArrayList<Integer> tagIds = new ArrayList<Integer>();
					for(int i =0;i<choiceTags.size();i++){
						tagIds.add(choiceTags.get(i).getTid());
					}
					Intent nextIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putIntegerArrayList("arrayList",tagIds);
					nextIntent.putExtras(bundle);
					nextIntent.setClass(NewChoiceDesireTagsActivity.this, NewChoiceInterestTagsActivity.class);
					startActivity(nextIntent);
					finish();
				}
				break;
			case R.id.choice_desire_tags_randomBtn:
				getNewTags();
				break;
			default:
		   	break;
		}
	}
	
}
