/*
 * Shows one reply message in a single-fragment screen. The ResponseMsg comes in the "responsemsg"
 * extra, and its header's message type picks a text, news list, image or audio fragment. The
 * message content is handed to that fragment under the "object" argument before it replaces the
 * container's contents.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import droid.app.hp.R;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.msgdetail.AudionMsgFragment;
import droid.app.hp.msgdetail.ListMsgFragment;
import droid.app.hp.msgdetail.PicMsgFragment;
import droid.app.hp.msgdetail.TextMsgFragment;

public class FragmentContainerAct extends BaseActivity {

	private ResponseMsg rMsg;
	private Fragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container_act);
		System.out.println("FragmentConAct------------->onCreate");
		rMsg = (ResponseMsg)this.getIntent().getSerializableExtra("responsemsg");
		
		// The fragment is attached only when the layout provides the container view; a null
		// message shows nothing.
		if (findViewById(R.id.fragment_container) != null) {
			jumpFragment(rMsg);
        }
	}
	
	private void jumpFragment(ResponseMsg msg) {
		System.out.println("FragmentConAct------------->jumpFragment()");
		
		if (msg != null){
			if (msg.getMsgHeader().getMsgType().equals("text")){
				fragment = new TextMsgFragment();
			} else if(msg.getMsgHeader().getMsgType().equals("news")) {
				fragment = new ListMsgFragment();
			}else if(msg.getMsgHeader().getMsgType().equals("image")){
				fragment = new PicMsgFragment();
			}else if(msg.getMsgHeader().getMsgType().equals("audio")) {
				fragment = new AudionMsgFragment();
			}
			
			Bundle bundle=new Bundle();
			bundle.putSerializable("object", msg.getContent());
			fragment.setArguments(bundle);
	        FragmentTransaction ft = getSupportFragmentManager()
	        		.beginTransaction();
	        // replace rather than add, so any fragment already in the container is swapped out and
	        // one remains.
	        ft.replace(R.id.fragment_container, fragment);
	        ft.commit();
		}
	}

}
