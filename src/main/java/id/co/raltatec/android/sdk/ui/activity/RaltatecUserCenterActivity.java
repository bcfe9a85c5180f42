/*
 * Shows a full-screen, transparent-background screen built on a drawer layout whose navigation
 * fragment is a UserCenterFragment, and opens the drawer just before the first draw. Back closes
 * the drawer if it is open and only otherwise leaves the activity. Activity results go to the
 * fragment before the superclass sees them.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

public class RaltatecUserCenterActivity extends FragmentActivity {

	public static final String KTag = "RaltatecUserCenterActivity";
	
	/**
	 * These resource ids are looked up by name once, when the class is loaded.
	 */
	private static final int mActivityUserCenterLayoutId = ViewUtil.getLayoutId( "activity_user_center" );
	private static final int mDrawerId = ViewUtil.getId( "drawer_layout" );
	private static final int mNavigationDrawer = ViewUtil.getId( "navigation_drawer" );
	private UserCenterFragment mUserCenterFragment;
	
	private DrawerLayout mDrawerLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		// The title feature is requested before this call as the platform requires. The fragment
		// lookup below depends on this layout having inflated the navigation_drawer fragment.
		setContentView(mActivityUserCenterLayoutId);
		getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		 mDrawerLayout = (DrawerLayout) findViewById( mDrawerId );
		 // The cast and the setUp call assume the layout's navigation_drawer fragment is a
		 // UserCenterFragment.
		 mUserCenterFragment = (UserCenterFragment)
	                getSupportFragmentManager().findFragmentById(mNavigationDrawer);
	        // Set up the drawer.
		 mUserCenterFragment.setUp(mNavigationDrawer,
	                mDrawerLayout);
		 
		 // Opening the drawer right after the activity starts
		 mDrawerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	            // The listener removes itself on its first call, so the drawer opens once rather
	            // than on every frame. Returning true lets that frame draw.
	            @Override
	            public boolean onPreDraw() {
	            	if(mDrawerLayout != null) {
		            	ViewTreeObserver vto=mDrawerLayout.getViewTreeObserver();
		            	if(vto != null) vto.removeOnPreDrawListener(this);
	            	}
	            	mDrawerLayout.openDrawer(Gravity.START);
	                return true;
	            }
	     });
	        
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// With the drawer open, the first back press only closes it; a second press reaches the
		// default handling and finishes the activity.
		if( mUserCenterFragment.isDrawerOpen() ) {
			mUserCenterFragment.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// The fragment receives the result before the superclass handles it.
		mUserCenterFragment.onActivityResult(aRequestCode, aResultCode, aData);
		super.onActivityResult(aRequestCode, aResultCode, aData);
	}
}
