/*
 * Shows a full-width dialog listing game servers, sends the user's pick to the server and returns
 * it to the hosting activity. onCreateView binds the views, reads the stored token and starts the
 * server-list request. Both network requests report back through OnComplete, where index 0 routes
 * the reply to the list handler and index 1 to the selection handler. The list handler fills the
 * recent slot (from the reply, or else from saved preferences), the recommended slot and the grid.
 * A tap on any of them records mSelectedServer and sends the selection request; success saves that
 * server, fires analytics login events and finishes the activity with RESULT_OK, while cancelling
 * finishes it with RESULT_CANCELED.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.ServerListResponse;
import id.co.raltatec.android.sdk.ui.adapter.ServerAdapter;
import id.co.raltatec.android.sdk.ui.component.ServerItemView;

import java.util.List;

public class ServerDialogFragment extends BaseDialogFragment
{
	/**
	 * Used both as the log tag and as the fragment tag in showDialog.
	 */
	public final static String KTag = "ServerDialogFragment";
	
	/**
	 * Server from the most recent tap; it is set before the selection request goes out so the
	 * selection handler can save it and put it in the result intent.
	 */
	private SGameServer mSelectedServer;
	private SharedPreferencesManager mPrefsManager;
	/**
	 * Last-used server, taken from the list reply or, when the reply has none, from shared
	 * preferences.
	 */
	private SGameServer mLastServer;
	private SGameServer mRecommendedServer;
	private List<SGameServer> mOtherServers;
	
	/**
	 * Layout id is resolved by name once, when the class loads, and passed to the dialog through
	 * its arguments.
	 */
	private static final int mServerActivityLayoutId = ViewUtil.getLayoutId("popup_server");

	/**
	 * View ids are looked up by resource name at runtime instead of through generated constants.
	 */
	private final int mLlServerId = ViewUtil.getId("llLayoutContainer");
	private final int mLlServerTopId = ViewUtil.getId("llServerTop");
	private final int mLlServerBottomId = ViewUtil.getId("llServerBottom");
	
	private final int mRecentLayoutId = ViewUtil.getId("layoutRecent");
	private final int mRecommendedLayoutId = ViewUtil.getId("layoutRecommended");
	private final int mGridViewServerId = ViewUtil.getId("gvServer");

	/**
	 * View references are bound in onCreateView and cleared in onDestroy.
	 */
	private LinearLayout mLlServer;
	private LinearLayout mLlServerTop;
	private LinearLayout mLlServerBottom;
	private FrameLayout recentLayout;
	private FrameLayout recommendedLayout;
	private GridView gvServer;
	
	public static ServerDialogFragment newInstance()
	{
		ServerDialogFragment dialog = new ServerDialogFragment();
		Bundle args = new Bundle();
		// The layout id goes into the arguments under the same layout_resource key that the other
		// dialogs here use.
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mServerActivityLayoutId);
		dialog.setArguments(args);

		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// mView is not assigned in this class, so the superclass call must run first and leave the
		// inflated layout in it for the lookups below.
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Get UI references
		mLlServer = (LinearLayout) mView.findViewById(mLlServerId);
		mLlServerTop = (LinearLayout) mView.findViewById(mLlServerTopId);
		mLlServerBottom = (LinearLayout) mView.findViewById(mLlServerBottomId);
		recentLayout = (FrameLayout) mView.findViewById(mRecentLayoutId);
		recommendedLayout = (FrameLayout) mView.findViewById(mRecommendedLayoutId);
		gvServer= (GridView) mView.findViewById(mGridViewServerId);
		
		// Preferences must be ready before getServerList runs, because it reads the token from
		// them.
		mPrefsManager = SharedPreferencesManager.getInstance(getActivity());
		
		// Reset selected server;
		mSelectedServer = null;
		
		// Get server list
		getServerList();
		
		// Applies the current orientation now that the view fields are bound, so the null guard in
		// onConfigurationChanged passes; later rotations come through the same method.
		onConfigurationChanged(getResources().getConfiguration());
		
		return mView;
	}
	
	/**
	 * Sends the list request with the stored token, and the reply arrives later in OnComplete with
	 * index 0. A null or empty token instead marks the result as cancelled and shows the
	 * invalid-token dialog, which exits when acknowledged.
	 */
	public void getServerList()
	{
		String token = mPrefsManager.loadMgToken();
		NLog.d(KTag, "getServerList");
		
		if (token != null)
		{
			if (token.length() > 0)
			{
				NLog.d(KTag, "token is available");
				// The listener passes the raw status code and body to OnComplete, with index 0
				// marking this as the list request.
				MgSdkOkHttp3RequestFactory.getInstance(getActivity()).getServerListRequestPckg(token,
						new MgSdkOkHttp3RequestFactory.MOkHttpListener()
						{
							@Override
							public void OnOkComplete(int aStatusCode, byte[] aResponse)
							{
								OnComplete(0, aStatusCode, aResponse);
							}
						});
			}
			else
			{
				NLog.d(KTag, "token is null");
				// The result is set to cancelled before the dialog appears, so the activity
				// reports cancelled when that dialog finishes it.
				getActivity().setResult(Activity.RESULT_CANCELED, null);
				SdkUtils.showStatusDialog(getActivity(),
										getString(SdkUtils.msgInvalidToken),
										true);
			}
		}
		else
		{
			NLog.d(KTag, "token is null");
			getActivity().setResult(Activity.RESULT_CANCELED, null);
			SdkUtils.showStatusDialog(getActivity(),
										getString(SdkUtils.msgInvalidToken),
										true);
		}
	}
	
	/**
	 * Adds a row for mLastServer to the recent slot. The container is enabled and clickable only
	 * when that server is not under maintenance.
	 */
	private void addRecentServer()
	{
		if (mLastServer != null)
		{
			recentLayout.addView(new ServerItemView(getActivity(),
															mLastServer,
															onSingleClickHandler));
			
			if (mLastServer.isUnderMaintenance() == false)
			{
				recentLayout.setEnabled(true);
				recentLayout.setClickable(true);
			}
			else
			{
				recentLayout.setEnabled(false);
				recentLayout.setClickable(false);
			}
		}
	}
	
	/**
	 * Unlike the recent slot, this one is not enabled or disabled based on maintenance state.
	 */
	private void addRecommendedServer()
	{
		if (mRecommendedServer != null)
		{
			recommendedLayout.addView(new ServerItemView(getActivity(),
															mRecommendedServer,
															onSingleClickHandler));	
		}
	}

	/**
	 * The grid gets an adapter and click listener only for a non-empty list; a null or empty list
	 * leaves the grid untouched.
	 */
	private void addOtherServers()
	{
		if ((mOtherServers != null) &&
			(mOtherServers.size() != 0))
		{
			gvServer.setAdapter(new ServerAdapter(getActivity(), mOtherServers));
			gvServer.setOnItemClickListener(onOthersClickHandler);
		}
	}
	
	/**
	 * Handles grid taps; the tapped server is read from the adapter by position.
	 */
	private AdapterView.OnItemClickListener onOthersClickHandler = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId)
		{
			SGameServer server = (SGameServer) aParent.getItemAtPosition(aPosition);
			// A null item shows the access-failure dialog, which does not exit, so the user can
			// try another server.
			if (server == null)
			{
				SdkUtils.showStatusDialog(getActivity(),
										getString(SdkUtils.msgFailAccessServer),
										false);
			}
			else
			{
				NLog.d(KTag, "server id: " + server.getId());
	            // Stored before the request so the selection handler can use it when the reply
	            // arrives.
	            mSelectedServer = server;
	            loginToServer(server.getServerId());
	            // Every path in the selection handler, and any failed validation in OnComplete,
	            // hides this loading dialog again.
	            showConnectingToPlatformDialog(false);
			}
		}
	};

	/**
	 * Handles taps on the recent and recommended rows, reading the server from the tapped view's
	 * tag; a null tag shows the non-exiting access-failure dialog.
	 */
	private View.OnClickListener onSingleClickHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View aView)
		{
			NLog.d(KTag, "onSingleClickHandler - onClick");
			SGameServer server = (SGameServer) aView.getTag();
			if (server == null)
			{
				SdkUtils.showStatusDialog(getActivity(),
											getString(SdkUtils.msgFailAccessServer),
											false);
			}
			else
			{
				NLog.d(KTag, "server id: " + server.getId());
	            mSelectedServer = server;
	            loginToServer(server.getServerId());
	            showConnectingToPlatformDialog(false);
			}
		}
	};

	/**
	 * Sends the selection request for the given id, reading the token again through the
	 * preferences singleton rather than mPrefsManager. With a null token it hides the loading
	 * dialog and shows the invalid-token dialog, which exits when acknowledged.
	 */
	public void loginToServer(long aId)
	{
		String token = SharedPreferencesManager.getInstance(getActivity()).loadMgToken();
		if (token == null)
		{
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(),
										getString(SdkUtils.msgInvalidToken),
										true);
		}
		else
		{
			MgSdkOkHttp3RequestFactory.getInstance(getActivity()).getServerSelectionRequestPckg(aId,
																			token,
																			new MgSdkOkHttp3RequestFactory.MOkHttpListener()
																			{
																				@Override
																				public void OnOkComplete(int aStatusCode, byte[] aResponse)
																				{
																					// Index 1 routes the reply to
																					// handleServerSelectionResponse.
																					OnComplete(1, aStatusCode, aResponse);
																				}
																			});
		}
	}
	
	/**
	 * Parses the list reply and maps a non-zero error to a message: not-found gives the no-server
	 * text, unknown gives the server-error text, and any other code the generic text. Each of
	 * these dialogs exits the activity when acknowledged. On success the slots are filled in the
	 * order recent, recommended, others, and then the loading dialog is hidden.
	 */
	private void handleServerListResponse(int aStatusCode, byte[] aResponse)
	{
		ServerListResponse slResponse = MgSdkResponseParser.ToResponse(aResponse, ServerListResponse.class);
		// A null result means the body could not be parsed into a ServerListResponse.
		if (slResponse == null)
		{
			NLog.d(KTag, "slResponse==null");
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(),
										getString(SdkUtils.msgUnrecognizedResponse),
										true);
		}
		else
		{
			int err = slResponse.getError();
			if (err != TError.KErrNone.Number())
			{
				hideLoadingDialog();
				
				if (err == TError.KErrNotFound.Number())
				{
					SdkUtils.showStatusDialog(getActivity(),
											getString(SdkUtils.msgNoServerAvailable),
											true);	
				}
				else if (err == TError.KErrUnknown.Number())
				{
					SdkUtils.showStatusDialog(getActivity(),
												getString(SdkUtils.msgErrorServer),
												true);
				}
				else
				{
					SdkUtils.showStatusDialog(getActivity(),
												getString(SdkUtils.msgUnknownProblem),
												true);
				}
			}
			else
			{
				NLog.d(KTag, "handleServerListResponse::OnComplete - error: " + slResponse.getError());
				NLog.d(KTag, "handleServerListResponse::OnComplete - message: " + slResponse.getMessage());

				// The reply's last-used server takes priority, and the saved one is only a
				// fallback.
				mLastServer = slResponse.getLastUsed();
				if (mLastServer != null)
				{
					NLog.d(KTag, "last server is available");
					addRecentServer();
				}
				else
				{
					NLog.d(KTag, "last server is null. Getting from shared preferences");
					mLastServer = mPrefsManager.loadLastServer();
					if (mLastServer != null)
					{
						NLog.d(KTag, "reading last server from shared preferences.");
						addRecentServer();								
					}
					else
					{
						NLog.d(KTag, "last server is unavailable.");
					}
				}

				mRecommendedServer = slResponse.getRecommended();
				if (mRecommendedServer != null)
				{
					NLog.d(KTag, "recommended server is available");
					addRecommendedServer();
				}
				else
				{
					NLog.d(KTag, "recommended server is null");
				}
				
				// An empty list passes this null check, but addOtherServers then skips it.
				mOtherServers = slResponse.getOthers();
				if (mOtherServers != null)
				{
					NLog.d(KTag, "other servers are available");
					addOtherServers();
				}
				else
				{
					NLog.d(KTag, "other servers are null");
				}

				hideLoadingDialog();
			}
		}
	}
	
	/**
	 * Parses the selection reply. Any error hides the loading dialog and shows a dialog that does
	 * not exit, so the list stays open for another pick: access-denied gets the expired-token
	 * text, and anything else the generic text.
	 */
	public void handleServerSelectionResponse(int aStatusCode, byte[] aResponse)
	{
		NLog.d(KTag, "handleServerSelectionResponse");
		MgBaseResponse mbResponse = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);
		if (mbResponse == null)
		{
			NLog.d(KTag, "slResponse==null");
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(),
										getString(SdkUtils.msgUnrecognizedResponse),
										false);
		}
		else
		{
			int err = mbResponse.getError();
			if (err != TError.KErrNone.Number())
			{
				hideLoadingDialog();
				
				if (err == TError.KErrAccessDenied.Number())
				{
					SdkUtils.showStatusDialog(getActivity(),
												getString(SdkUtils.msgExpiredToken),
												false);
				}
				else
				{
					SdkUtils.showStatusDialog(getActivity(),
												getString(SdkUtils.msgUnknownProblem),
												false);
				}
			}
			else
			{
				hideLoadingDialog();
				
				// Saved so that a later list reply with no last-used entry can fall back to this
				// server.
				mPrefsManager.saveLastServer(mSelectedServer);
				NLog.d(KTag, "setting attributes to analytics");
				RaltatecAndroidSdk.getInstance(getActivity()).events().setUserAttributes();
				// The login source picks the analytics event: the two listed sources, compared
				// without regard to case, report onLogin and any other source reports
				// onSocialLogin, both with the server id as text.
				if ((mPrefsManager.loadLoginSource().equalsIgnoreCase("Platform")) ||
					(mPrefsManager.loadLoginSource().equalsIgnoreCase("PlayNow")))
				{
					RaltatecAndroidSdk.getInstance(getActivity()).events().onLogin(mPrefsManager.loadLastUserId(),
																					mPrefsManager.loadLoginSource(),
																					String.valueOf(mSelectedServer.getId()));	
				}
				else
				{
					RaltatecAndroidSdk.getInstance(getActivity()).events().onSocialLogin(mPrefsManager.loadLastUserId(),
							                                                                mPrefsManager.loadLoginSource(),
							                                                                String.valueOf(mSelectedServer.getId()));
				}
				
				// The result intent carries the chosen server back to the caller before the
				// activity closes.
				Intent i = MgSdkIntentFactory.GetServerSelectionResultIntent(mSelectedServer);
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		}
	}
	
	/**
	 * In portrait the top part sits above the bottom part and the grid has one column. In
	 * landscape they sit side by side with weights 1 and 2 out of a sum of 3, so the top takes one
	 * third of the width and the two-column grid takes two thirds. Other orientation values change
	 * nothing, and nothing happens before the views are bound.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		if (mLlServer != null)
		{
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				mLlServer.setOrientation(LinearLayout.VERTICAL);
				// With a weight sum of 0, LinearLayout uses the children's own weights, which the
				// new params leave at 0, so each child keeps its own size.
				mLlServer.setWeightSum(0.0f);
				
				LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mLlServerTop.setLayoutParams(lpTop);
				
				// The bottom part takes the full width and the height left below the top part.
				LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mLlServerBottom.setLayoutParams(lpBottom);
				
				gvServer.setNumColumns(1);
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mLlServer.setOrientation(LinearLayout.HORIZONTAL);
				mLlServer.setWeightSum(3.0f);
				
				LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				lpTop.weight = 1;
				mLlServerTop.setLayoutParams(lpTop);
				
				LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				lpBottom.weight = 2;
				mLlServerBottom.setLayoutParams(lpBottom);
				
				gvServer.setNumColumns(2);
			}	
		}
	}


	/**
	 * Returns MATCH_PARENT as the width size, unlike the other dialogs here, which wrap their
	 * window on rotation.
	 */
	@Override
	protected int adjustWidthSize()
	{
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	/**
	 * Shared completion path for both requests. validateResponse returns null when the status and
	 * body pass; otherwise its message is shown in a dialog that does not exit. Index 0 goes to
	 * the list handler, index 1 to the selection handler, and any other value is ignored.
	 */
	public void OnComplete(int aIndex, int aStatusCode, byte[] aResponse)
	{
		NLog.d(KTag, "OnComplete");
		if (!isAdded())
		{
			// closed while the request ran: no screen is left for the answer
			return;
		}
		String validateStatus = SdkUtils.validateResponse(getActivity(), aStatusCode, aResponse);
		if (validateStatus != null)
		{
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(), validateStatus, false);
		}
		else
		{
			// 0: server list request, 1: server selection request
			if (aIndex == 0)
			{
				handleServerListResponse(aStatusCode, aResponse);
			}
			else if (aIndex == 1)
			{
				handleServerSelectionResponse(aStatusCode, aResponse);
			}
		}
	}
	
	/**
	 * Cancelling the dialog ends the activity with RESULT_CANCELED.
	 */
	@Override
	public void onCancel(DialogInterface aDialog)
	{
		super.onCancel(aDialog);
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	public void showDialog(FragmentManager aFrgMgr)
	{
		show(aFrgMgr, KTag);
	}
	
	/**
	 * Drops the view and preference references before the superclass teardown.
	 */
	@Override
	public void onDestroy()
	{
		mLlServer = null;
		mLlServerTop = null;
		mLlServerBottom = null;
		recentLayout = null;
		recommendedLayout = null;
		gvServer = null;
		
		mPrefsManager = null;
		
		super.onDestroy();
	}

}
