/*
 * Reports initialization completion to a listener and keeps two logo images in internal storage,
 * along with one shared timestamp file. OnComplete receives HTTP results tagged with index 0 or 1,
 * then decodes and saves each image. Success is reported once both cached images can be read back.
 * The mAlreadyFinished flag is shared between the success and failure paths to limit repeated
 * reports. initL reports success immediately.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;

import java.nio.channels.NotYetBoundException;

public class InitializationManager {
	
	private static final String KTag="InitiationManager";
	private static final String mTimestampFilename="logo_ts.txt";
	private static final String mLogoFilename="logo.png";
	private static final String mLogoSmallFilename="logo_small.png";
	/**
	 * These values are the aIndex codes OnComplete checks to tell the full logo download from the
	 * small one.
	 */
	private static final int KHttpTaskIndexGetLogoImage=0;
	private static final int KHttpTaskIndexGetLogoSmallImage=1;
	
	private InitializationManagerListener mInitListener;
	private SupportedPlatforms.Platform mPlatform;	
	private Context mContext;
	
	/**
	 * Set when a completion is reported. Each failed response also flips it, so it gates both
	 * paths of OnComplete.
	 */
	private boolean mAlreadyFinished=false;
	
	public InitializationManager(Context aContext, InitializationManagerListener aListener) {
		mContext = aContext;
		mInitListener = aListener;
		mPlatform =  ManifestData.getPlatform(mContext);
	}

	/**
	 * Throws NotYetBoundException when no listener was given; otherwise reports KErrNone with an
	 * empty install id at once.
	 */
	public void initL() {
		NLog.d(KTag, "initL - start");
		if( mInitListener == null ){
			NLog.d(KTag, "initL - mInitListener is null");
			throw new NotYetBoundException();
		}

		mInitListener.onInitComplete(TError.KErrNone, "");

	}

	/**
	 * Both save methods write the same timestamp file, and only after the image save returns
	 * KErrNone, so the most recent successful save of either image sets the time needReload
	 * measures from.
	 */
	private void saveLogo(Bitmap aImg){
		TError result = SdkUtils.saveImageToInternal(mContext, aImg, mLogoFilename);
		if( result == TError.KErrNone )
			NFileUtils.SaveToInternalStorage(mContext, mTimestampFilename, String.valueOf(NDateTimeUtils.GetCurrentDateTime()), false);
	}
	
	private void saveLogoSmall(Bitmap aImg){
		TError result = SdkUtils.saveImageToInternal(mContext, aImg, mLogoSmallFilename);
		if( result == TError.KErrNone )
			NFileUtils.SaveToInternalStorage(mContext, mTimestampFilename, String.valueOf(NDateTimeUtils.GetCurrentDateTime()), false);
	}
	
private Bitmap getLogo(){
		
		byte[] bytes = NFileUtils.LoadByteArrayFromInternal(mContext, mLogoFilename);
					
		// A missing file yields null here, and BitmapFactory also returns null for bytes it cannot
		// decode.
		return bytes==null? null: BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	private Bitmap getLogoSmall(){
		byte[] bytes = NFileUtils.LoadByteArrayFromInternal(mContext, mLogoSmallFilename);
		
		return bytes==null? null: BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	
	private long loadLastTimestamp(){
		
		String contents = NFileUtils.LoadFromInternalStorage(mContext, mTimestampFilename);
		// -1 means no timestamp; parse exceptions are swallowed, so an unreadable file is treated
		// like a first start.
		long lastLong = -1;
		if( contents != null && contents != "" )
			try{
				lastLong = Long.parseLong(contents);
			}
			catch(Exception e){}
		return lastLong;
	}
	
	private boolean needReload(){

		long y1week = 60 * 60 * 24 * 7; // 7 days in seconds
		boolean needToDl = true;
		long lastLong = this.loadLastTimestamp();
		if( lastLong == -1 ){
			//first time start
			NLog.d(KTag, "Need to reloadLogo = true");
			
		} else {
			long diff = System.currentTimeMillis() - lastLong;
			// Treats both times as milliseconds: 700,000,000 / 604,800,000 ≈ 1.16 > 1, so reload.
			// Under a week, a reload is still forced if either cached logo fails to load.
			needToDl = ((double) diff / (1000 * y1week)) > 1 ? true : false;
			//if 1 week passed do reloadLogo
			if( !needToDl && (getLogo() == null || getLogoSmall() == null) )
				needToDl = true;
			NLog.d(KTag, "Need to reloadLogo = " + needToDl);
		}
		
		return needToDl;
	}
	
	
	
	public void OnComplete(int aIndex, int aResponseCode, byte[] aResponse) {
		
		// A non-null result from validateResponse counts as a failure.
		if( SdkUtils.validateResponse(mContext, aResponseCode, aResponse) != null ){
//			failed responses alternate: only every other one reports the failure
			if(mAlreadyFinished)
				mAlreadyFinished = false;
			else{
				// While set, a later success cannot report until another failure clears it.
				mAlreadyFinished = true;
				mInitListener.onInitComplete(TError.KErrNotFound,"");
			}
		}		
		else{
			if( aIndex == KHttpTaskIndexGetLogoImage || aIndex == KHttpTaskIndexGetLogoSmallImage ){
				Bitmap resultImg = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);
							
				if( aIndex == KHttpTaskIndexGetLogoImage)
					saveLogo(resultImg);
				else if( aIndex == KHttpTaskIndexGetLogoSmallImage )
					saveLogoSmall(resultImg);
				
				// Whichever image arrives second triggers the report, because both cached files
				// must decode first.
				if( !mAlreadyFinished && getLogo()!=null && getLogoSmall()!=null ){
					mAlreadyFinished = true;
					mInitListener.onInitComplete(TError.KErrNone,"");
				}
			}
			
		}
	}
	
}
