/*
 * Runs a login flow on a background thread each time the service is started. It picks one of three
 * routes: automatic login with a stored number and password, login with a stored access token, or
 * getting a new token by SMS. onStart compares the phone's IMSI with the one kept in shared
 * preferences or the user database. sendSMS texts the IMSI hash and a fresh random value to the
 * server number, then doRequestToken polls for the token and logs in through doLogin. The fields
 * imsi, random, sendSMSCount and phoneInfo are shared across these threads. Every route ends by
 * broadcasting a result bundle to the starting intent's action and calling stopSelf.
 */
package com.bridevex.framework.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import com.bridevex.framework.Constants;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.db.UserDbHandler;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.entity.UserInfo;
import com.bridevex.framework.fun.RequestToken;
import com.bridevex.framework.fun.UserLogin;
import com.bridevex.framework.fun.other.OtherUserLoginReq;
import com.bridevex.framework.utils.AESUtils;
import com.bridevex.framework.utils.MD5;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.SerialNumberUtils;
import com.bridevex.framework.utils.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class UserLoginService extends Service {
	
	/** 短信发送结果广播的动作名称前缀 */
	private String ACTION_NAME = "com.bridevex.framework.service.sendsms";
	
	/**
	 * Set by sendSMS to the MD5 of the send time; it goes into the SMS text and is sent again with
	 * the token request, so both must see the same value.
	 */
	private String random = "";
	/**
	 * Starts as the stored preference value and is overwritten by the database value when a user
	 * row exists. It becomes the phone's current IMSI on first login, a card change or a missing
	 * token, and every later request hashes it.
	 */
	private String imsi = "";
	/**
	 * Suffix of the SMS sent-status action, built from the current millis plus a random double, so
	 * each run gets its own action name.
	 */
	private String randomName;
	/**
	 * SMS sends left for this login: reset to 2 in onStart and decremented per send. This allows
	 * at most one resend, e.g. 2, send to 1, resend to 0, then the failure broadcast.
	 */
	private int sendSMSCount = 2;
	
	/**
	 * Read at the start of each run; the later worker threads take the IMSI and version from it.
	 */
	private PhoneInfo phoneInfo;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound and is driven only by start intents.
		return null;
	}
	
	@Override
	public void onStart(final Intent intent, int startId) {
		
		super.onStart(intent, startId);

		// Without an intent there is no action to reply to, so nothing runs.
		if (intent != null) {
			sendSMSCount = 2;//每次登录重新计算短信发送次数
			//创建一个线程来处理登陆流程
			new Thread() {

				private String action;

				// Copies the action before starting, so run has the reply target. Daemon status
				// keeps the thread from holding the VM open.
				public void startThread(Intent intent) {
					action = intent.getAction();
					this.setDaemon(true);
					start();
				}
				
				@Override
				public void run() {
					Log.i("framework",getClass().getName()+" 接收到的action:::"+action);
					//2.判断sp中是否有imsi，如果有，则证明不是第一次登录，执行第3步；没有，说明是第一次登陆，执行第4步
					//3.sp中已经有登录信息，则判断imsi是否是当前存储的，是则进行自登录；不是则重新获取
					//4.本地imsi为空，读取当前手机的imsi,如果有，将现在手机的imsi放置到本地中，执行第5步
					//5.发送申请令牌的短信

					
					MobileTools mt = new MobileTools(getApplicationContext()); 
					phoneInfo = mt.readPhoneInfo();
					String phoneImsi = phoneInfo.getImsi();
					if (StringUtils.isNullOrBlank(phoneImsi)) {//第零步，判断手机的imsi是否空，如果空，则广播错误码给ui层
						Intent intent = new Intent(action);
						Bundle bundle = new Bundle();
						// No IMSI means none of the hashes below can be built, so the run stops at
						// once with code 100005.
						bundle.putString("result", "100005");
						intent.putExtras(bundle);
						// Limits the broadcast to receivers inside this package.
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						stopSelf();
						return;
					}
					//第一步
					//草拟一个消息，带广播来获取发送短信是否成功
					randomName = String.valueOf(System.currentTimeMillis())+String.valueOf(new Random().nextDouble());//生成随机的一个ID
					SharedPreferences sp = getSharedPreferences(getPackageName(),MODE_PRIVATE);
					imsi = sp.getString("userIMSI", "");//获取本地当前存储的imsi标识
					
					String accessToken = sp.getString("accessToken", "");//获取token
					
					Log.i("framework",getPackageName()+":::: imsi = "+imsi);
					Log.i("framework",getPackageName()+":::: token = "+(StringUtils.isNullOrBlank(accessToken) ? "" : "******"));
					Log.i("framework",getPackageName()+":::: action = "+ACTION_NAME+"."+getPackageName()+"."+randomName);
					
					//定义用户库操作Handler
					UserDbHandler userDbHandler = new UserDbHandler(getApplicationContext());
					UserInfo userInfo = userDbHandler.getUser();
					// The handler is closed straight after the single read, so later code uses
					// only the returned UserInfo.
					userDbHandler.close();
					
					if (userInfo!=null) {
						Log.i("framework",getPackageName()+":::: db-imsi = "+userInfo.getImsi());
						Log.i("framework",getPackageName()+":::: db-msisdn = "+userInfo.getMsisdn());
						Log.i("framework",getPackageName()+":::: db-password = "+(StringUtils.isNullOrBlank(userInfo.getPassword()) ? "" : "******"));
						// When a database row exists its IMSI overrides the preference value, even
						// if that value is blank.
						imsi = userInfo.getImsi();
					}
					
					SharedPreferences.Editor editor = sp.edit();//获取SP的编辑器
					// Blank here means neither storage holds an IMSI, so the token has to be
					// obtained by SMS.
					if (StringUtils.isNullOrBlank(imsi)) {//第一次进行登录，即没有使用过本程序或客户端数据被清空
						//第四步                    
						Log.i("framework",getPackageName()+"::::"+"首次登录");
						imsi = phoneInfo.getImsi();//从当前的手机上获取imsi标识
						//第四步                    
						editor.putString("userIMSI", imsi);
						// commit writes synchronously, so the IMSI is stored before the SMS goes
						// out.
						editor.commit();
						//直接开始第五步，又直接调用了sendSMS
						
						//第五步
						//发送申请令牌短信
						sendSMS(action);
						
					} else {
						
						//sp中imsi与当前手机的匹配(两种情形：一是未换卡，二是换其它卡进来)
						if (phoneInfo.getImsi().equals(imsi)) {//未换卡
							//第三步                    
							//将存储的登录信息拿出来自动进行登录
							//需要拿2个参数：手机号码和密码
							String userMsisdn = sp.getString("userMsisdn", "");
							String userPassword = sp.getString("userPassword", "");
							//数据库中有用户信息时以数据库为准
							if (userInfo!=null) {
								userMsisdn = userInfo.getMsisdn();
								userPassword = userInfo.getPassword();
							}
							
							// Both the number and the password must be non-blank; otherwise
							// control falls to the token branch.
							if (!StringUtils.isNullOrBlank(userMsisdn) && 
									!StringUtils.isNullOrBlank(userPassword)) {
								//条件成立，则准备自动登录
								//自动登录为异步，所以开始另外一个登录线程
								Log.i("framework",getPackageName()+"::::"+"异网用户再次登录");
								new Thread() {
									
									private String msisdn;
									
									private String password;
									
									public void startThread(String msisdn,String password) {
										
										this.msisdn = msisdn;
										this.password = password;
										
										this.setDaemon(true);
										start();
									}
								
									@Override
									public void run() {
										//目标：第三步 异网用户再次登录使用
										OtherUserLoginReq req = new OtherUserLoginReq();
										Intent intent = new Intent(action);
										Bundle bundle = new Bundle();
										try {
											// Sends the current imsi field, the phone version and
											// the stored credentials.
											HttpResponse response = req.doPost(imsi,phoneInfo.getVersion(),msisdn,password);
											Map<String,String> headerMap = response.getHeader();
											if (headerMap!=null) {
												//判断是否登录成功
												String result = headerMap.get("result");
												// Only result 200 stores the session id, end time
												// and credentials, so a failed login leaves the
												// earlier stored values untouched.
												if (result.equals("200")) {
													SharedPreferences sp = getSharedPreferences(getPackageName(),MODE_PRIVATE);
													SharedPreferences.Editor editor = sp.edit();
													String session_id = headerMap.get("x-session-id");
													Map<String,String> bodyMap = response.getBody();
													if (bodyMap!=null) {
														String endTime = bodyMap.get("endtime");
														editor.putString("endtime", endTime);
														bundle.putString("endtime", endTime);
													}
													editor.putString("x-session-id", session_id);
													editor.putString("userMsisdn", msisdn);
													editor.putString("userIMSI", imsi);
													editor.putString("userPassword", password);
													editor.commit();
													bundle.putString("x-session-id", session_id);
													Log.i("framework",getPackageName()+"::::"+"异网用户自动登录完成");
												}
												// The server's result code is forwarded unchanged,
												// whether or not it is 200.
												bundle.putString("result", result);
											} else {
												Log.i("framework",getPackageName()+"::::"+"异网用户自动登录失败，服务器未返回result");
												// Code 100003 means a response came back without
												// headers.
												bundle.putString("result", "100003");//服务器未返回result
											}
										} catch (ConnectTimeoutException e) {
											e.printStackTrace();
											Log.i("framework", getPackageName()+"::::"+"异网用户自动登录完成失败，服务器请求超时");
											// The catch order matters because
											// ConnectTimeoutException and ClientProtocolException
											// both extend IOException. Timeout gives 100000;
											// protocol and other IO errors both give 100001.
											bundle.putString("result", "100000");
										} catch (ClientProtocolException e) {
											e.printStackTrace();
											Log.i("framework", getPackageName()+"::::"+"异网用户自动登录完成失败，网络异常");
											bundle.putString("result", "100001");
										} catch (IOException e) {
											e.printStackTrace();
											Log.i("framework", getPackageName()+"::::"+"异网用户自动登录完成失败，io异常");
											bundle.putString("result", "100001");//IO异常暂时认为是网络异常
										}
										intent.putExtras(bundle);
										intent.setPackage(getPackageName());
										sendBroadcast(intent);
										stopSelf();
									}
								}.startThread(userMsisdn, userPassword);
								
							} else {//第三步未完成，需要走第二步完整流程
								
								// A stored token is tried first; without one the flow goes back to
								// the SMS step.
								if (StringUtils.isNullOrBlank(accessToken)) {//无token信息
									
									Log.i("framework",getPackageName()+"::::"+"无token信息，重新获取token");
									imsi = phoneInfo.getImsi();//从当前的手机上获取imsi标识
									//第四步                    
									editor.putString("userIMSI", imsi);
									editor.commit();
									//直接开始第五步，又直接调用了sendSMS
									
									//第五步
									//发送申请令牌短信
									sendSMS(action);
								} else {//有token信息
									Log.i("framework",getPackageName()+"::::"+"使用已有token进行登录");
									//自动登录为异步，所以开始另外一个登录线程
									new Thread() {
										@Override
										public void run() {
											//判断token是否存在：此时token存在，准备登录
											//counter告警时更新counter后重新登录
											while (true) {
												HttpResponse response = null;
												try {
													// Exceptions are only printed, which leaves response
													// null and sends the flow to the SMS path below.
													response = doLogin(accessToken, phoneInfo.getVersion());
												} catch (ConnectTimeoutException e1) {
													e1.printStackTrace();
												} catch (ClientProtocolException e1) {
													e1.printStackTrace();
												} catch (IOException e1) {
													e1.printStackTrace();
												}
												if (response!=null) {
													Map<String,String> headerMap = response.getHeader();//确保有返回数据
													if (headerMap!=null) {
														String result = headerMap.get("result");
														if (result!=null) {
															//由返回result作出不同处理，并选择是否进行动作广播通知，还是自动重试登录操作
															if (result.equals("200")) {//登录成功
																SharedPreferences sp = getSharedPreferences(getPackageName(),MODE_PRIVATE);
																SharedPreferences.Editor editor = sp.edit();
																// The session id is stored before the broadcast, so
																// receivers can read it from preferences as well as
																// from the bundle.
																editor.putString("x-session-id", response.getHeader().get("x-session-id"));
																editor.commit();
																
																Intent intent = new Intent(action);
																Bundle bundle = new Bundle();
																bundle.putString("x-session-id", response.getHeader().get("x-session-id"));
																bundle.putString("endtime", response.getBody() == null ? null : response.getBody().get("endtime"));
																bundle.putString("result", result);
																intent.putExtras(bundle);
																intent.setPackage(getPackageName());
																sendBroadcast(intent);
																stopSelf();
															} else if (result.equals("403")) {//counter告警，更新counter后重新登录
																Log.i("framework", getPackageName()+"::::"+"自有业务客户端Counter<=自有业务平台Counter【"+response.getHeader().get("x-dp-counter")+"】，重走登录流程");
																// Takes the server's counter from x-dp-counter
																// before retrying; e.g. a header of "57" sets the
																// counter to 57, then doLogin runs again with the
																// same token.
																SerialNumberUtils.setCounter(Integer.parseInt(response.getHeader().get("x-dp-counter")));
																continue;
															} else if (result.equals("401") || 
																	result.equals("402")) {//token失效，重走创建消息流程
																Log.i("framework", getPackageName()+"::::"+"平台未检索到Token或平台检测到Token失效，重走登录流程");
																// 401 and 402 mean the token was not found or has
																// expired. Like any other code they fall back to a
																// new SMS token request, which ends in its own
																// broadcast.
																sendSMS(action);
															} else {
																Log.i("framework", getPackageName()+"::::"+"其他错误，重走登录流程");
																sendSMS(action);
															}
														} else {
															Log.i("framework", getPackageName()+"::::"+"使用已有token登录异常【result is null】，重走登录流程");
															sendSMS(action);
														}
													} else {
														Log.i("framework", getPackageName()+"::::"+"使用已有token登录异常【header is null】，重走登录流程");
														sendSMS(action);
													}
												} else {
													Log.i("framework", getPackageName()+"::::"+"使用已有token登录异常，重走登录流程");
													sendSMS(action);
												}
												break;
											}
										}
									}.start();
								}
							}
						} else {
							// A different SIM than the stored one: the old number and password are
							// cleared, so the next run cannot auto-login with the previous card's
							// credentials.
							Log.i("framework",getPackageName()+"::::"+"换卡登录");
							imsi = phoneInfo.getImsi();//从当前的手机上获取imsi标识
							//第四步                    
							editor.putString("userIMSI", imsi);
							//将userMsisdn与userPassword这2个数据清空
							editor.putString("userMsisdn", "");
							editor.putString("userPassword", "");
							editor.commit();
							//直接开始第五步，又直接调用了sendSMS
							
							//第五步
							//发送申请令牌短信
							sendSMS(action);
						}
					}
				}
			}.startThread(intent);
		}
	}
	
	/****
	 * 向服务平台发送短信请求
	 * 此函数将获取token令牌
	 * 此函数完成短信发送，并开启一个线程轮询请求令牌，如果未获取到，则重新发送短信
	 * @param action 广播过来的动作标识
	 */
	private void sendSMS(String action) {
		
		//随机数生成规则：md5(当前系统时间毫秒数)
		random = MD5.toMD5(String.valueOf(System.currentTimeMillis()).getBytes());
		// The message is the uppercase MD5 of the IMSI, followed by the random value and the SPID
		// constant.
		String smscontent = MD5.toMD5(imsi.getBytes()).toUpperCase() + random + Constants.SPID_VALUE;//组装短信数据
		// The request code comes from the current millis cast to int, and FLAG_UPDATE_CURRENT
		// replaces extras on a matching intent. The pending broadcast uses the per-run action.
		PendingIntent pi = PendingIntent.getBroadcast(this, (int)System.currentTimeMillis(),
				new Intent(ACTION_NAME+"."+getPackageName()+"."+randomName), PendingIntent.FLAG_UPDATE_CURRENT);
		//短信发送
		SmsManager smsManager = SmsManager.getDefault();  //获得短信管理器
		// Only a sent-status intent is passed; no delivery report is requested.
		smsManager.sendTextMessage(Constants.SMS_SERVER_NUMBER, null, smscontent, pi, null);
		
		// Decremented before polling, so doRequestToken sees how many resends remain.
		sendSMSCount-- ;
		
		Log.i("framework",getPackageName()+"::::"+"短信已发送，剩余尝试次数："+sendSMSCount);
		
		// Polling starts right after the send, with no wait for the sent-status broadcast.
		doRequestToken(action);
	}

	private void doRequestToken(final String action) {
		//创建新的线程来操作短信发送后的等待返回消息处理
		new Thread() {
			
			public void run() {
				// Three tries five seconds apart give about 15 seconds per SMS, so with two sends
				// the token wait is about 30 seconds at most.
				for (int j = 0; j < 3; j++) {
					try {
						sleep(5000);//每隔5秒进行一次检索
					} catch (InterruptedException e) {
					}
					Log.i("framework",getPackageName()+"::::"+"第 "+(j+1)+" 次尝试获取token");
					String version = phoneInfo.getVersion();
					RequestToken regToken = new RequestToken();//令牌请求类
					HttpResponse response;
					try {
						// Uses the same hashed IMSI and random value that went into the SMS text.
						response = regToken.doPost(MD5.toMD5(imsi.getBytes()).toUpperCase(),random,version);
						if (response!=null) {
							if (response.getHeader()!=null) {
								String result = response.getHeader().get("result");
								if (result!=null) {
									if (result.equals("200")) {
										String token = response.getBody().get("token");//获取得到的token
										//对token进行解密（解密方式：AES）
										String key = version + Constants.SHARED_KEY;
										token = AESUtils.decrypt(token, key);
										Log.i("framework",getPackageName()+"::::"+"成功获取到token信息");
										//对sp数据进行更新存储
										SharedPreferences sp = getSharedPreferences(getPackageName(),MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("accessToken", token);
										// The IMSI is saved next to the token, so the next start
										// takes the stored-token branch.
										editor.putString("userIMSI", imsi);
										editor.commit();
										
										//获取到token后直接登录
										HttpResponse loginResponse = doLogin(token, version);
										if (loginResponse!=null) {
											result = loginResponse.getHeader().get("result");
											// A non-200 login falls through to the next polling
											// attempt instead of ending the run.
											if (result.equals("200")) {
												//请求登录没有问题，返回广播
												Log.i("framework",getPackageName()+"::::"+"登录成功，发送广播");
												SharedPreferences sp2 = getSharedPreferences(getPackageName(),MODE_PRIVATE);
												SharedPreferences.Editor editor2 = sp2.edit();
												editor2.putString("x-session-id", loginResponse.getHeader().get("x-session-id"));
												editor2.commit();
												
												Intent intent = new Intent(action);
												Bundle bundle = new Bundle();
												bundle.putString("x-session-id", loginResponse.getHeader().get("x-session-id"));
												bundle.putString("endtime", loginResponse.getBody() == null ? null : loginResponse.getBody().get("endtime"));
												bundle.putString("result", result);
												intent.putExtras(bundle);
												intent.setPackage(getPackageName());
												sendBroadcast(intent);
												stopSelf();
												// Returning here skips the resend-or-fail step after
												// the loop.
												return;
											}
										}
									}
								}
							}
						}
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				//如果没有获取到（即没有do return方式退出），则判断是否进行重发
				if (sendSMSCount>0) {
					sendSMS(action);
				} else {//直接返回错误
					//发送登录失败的广播通知
					Log.i("framework",getPackageName()+"::::"+"登录失败，发送广播");
					Intent intent = new Intent(action);
					Bundle bundle = new Bundle();
					// Code 100004 means both SMS rounds ended without a successful login.
					bundle.putString("result", "100004");
					intent.putExtras(bundle);
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
					stopSelf();
				}
			};
		}.start();
	}
	
	/***
	 * 请求登录网络接口 
	 * @param accessToken token令牌
	 * @param version 版本号
	 * @return 登录返回数据，未返回正确结果时为null
	 * @throws ClientProtocolException 
	 * @throws IOException 
	 * @throws ConnectTimeoutException 
	 */
	private HttpResponse doLogin(String accessToken,String version) throws ConnectTimeoutException, ClientProtocolException, IOException {

		UserLogin userLogin = new UserLogin();
		Log.i("framework", getPackageName()+"::::"+"开始尝试登录");
		// Hashes the current imsi field, so callers must set it before calling.
		HttpResponse response = userLogin.doPost(MD5.toMD5(imsi.getBytes()).toUpperCase(), version, accessToken);
		if (response!=null && response.getHeader()!=null) {//验证头部信息
			Log.i("framework", getPackageName()+"::::"+"完成登录请求，已获取返回数据");
		} else {
			Log.i("framework", getPackageName()+"::::"+"登录未返回正确结果");
			// A response without headers is turned into null, so callers need only a null check
			// for both cases.
			response = null;
		}
		return response;
	}

}
