/*
 * Downloads one URL into a directory on a background thread and reports progress by broadcast on
 * the start intent's action. The thread keeps length, readLength, status and file as shared state,
 * and sendResult copies them into each broadcast. Broadcasts follow a fixed order: one START once
 * headers are read and the file is named, progress at most every 200 ms while bytes are copied,
 * then a final broadcast with FINISH (plus "path") or an error status. Unlike the other services,
 * this one does not call stopSelf.
 */
package com.bridevex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

import com.bridevex.framework.utils.ServerAddress;

public class DownloadFileService extends Service {

	/**
	 * 下载状态__等待中
	 */
	public static final int DOWNLOAD_STATUS_WAIT = 0;
	
	/**
	 * 下载状态__开始下载
	 */
	public static final int DOWNLOAD_STATUS_START = 1;
	
	/**
	 * 下载状态__连接超时
	 */
	public static final int DOWNLOAD_STATUS_TIME_OUT = 2;
	
	/**
	 * 下载状态__连接异常
	 */
	public static final int DOWNLOAD_STATUS_EXCEPTION = 3;
	
	/**
	 * 下载状态__下载完成
	 */
	public static final int DOWNLOAD_STATUS_FINISH = 4;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			new Thread() {
				private Intent intent;
				// The file is null until the target name is resolved, so sendResult reads it only
				// for FINISH.
				private File file;
				
				// Set from Content-Length; it stays 0 when that header is missing or unparsable,
				// so 0 does not mean an empty file.
				private long length;
				// Running total of bytes written, summed across all chunks.
				private long readLength;
				// The shown run never broadcasts WAIT, because status is changed before every call
				// to sendResult.
				private int status = DOWNLOAD_STATUS_WAIT;

				public void startThread(Intent intent) {
					this.intent = intent;
					this.setDaemon(true);
					this.start();
				}
				
				
				/**
				 * 发送下载状态
				 */
				private void sendResult(){
					Bundle b = new Bundle();
					b.putLong("length", this.length);
					b.putLong("readLength", this.readLength);
					b.putInt("status", this.status);
					// "path" appears only in the finishing broadcast, which is also the only point
					// where file is certain to be set.
					if(this.status == DOWNLOAD_STATUS_FINISH){
						b.putString("path", this.file.toString());
					}
					Intent result = new Intent(this.intent.getAction());
					result.putExtras(b);
					sendBroadcast(result);
				}

				public void run() {
					Bundle bundle = this.intent.getExtras();
					String downURL = bundle.getString("downURL");
					String path = bundle.getString("path");
					String fileName = bundle.getString("name");
					String randomName = bundle.getString("randomName");
					// The "path" extra must be present; missing directories are created along the
					// whole chain.
					File dirFile = new File(path);
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					// Takes the text after the last slash, query included; e.g.
					// "/dl/files/app.apk" gives "app.apk".
					String urlName = downURL.substring(
							downURL.lastIndexOf("/") + 1, downURL.length());
					// A non-empty "name" extra beats the URL name, and a Content-Disposition
					// filename below can override either.
					String serverFileName = (fileName != null && fileName.length() > 0) ? fileName : urlName;
					Log.i("framework", "::::" + downURL);
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(ServerAddress.of(downURL));
					try {
						HttpResponse response = httpClient.execute(httpGet);
						// Codes of 300 and above are thrown as HttpResponseException, a
						// ClientProtocolException, so they end as EXCEPTION before any file is
						// created.
						if(response.getStatusLine().getStatusCode() >= 300){// 错误页不当作下载的文件
							throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
						}
						Header[] headers = response.getAllHeaders();
						if(headers != null){
							for(Header h : headers){
								String name = h.getName();
								String value = h.getValue();
								Log.i("framework", "::::" + name + " -- " + value);
								if(name != null && name.length() > 0 && value != null && value.length() > 0){
									// HTTP header names are case-insensitive, so they are lowered
									// before comparison.
									name = name.toLowerCase();
									try{
										if(name.equals("content-length")){
											// A malformed length is swallowed by the catch, so
											// length stays at its previous value.
											this.length = Long.parseLong(value);
										}
									}catch(Exception e){
									}
									try{
										if(name.equals("content-disposition")){
											// Each space-separated token that contains filename=
											// is cut after its last "filename=" and its quotes are
											// removed. For example, filename="app.apk" gives
											// app.apk. A name containing spaces is cut at the
											// first space.
											String[] strs = value.split(" ");
											if(strs != null){
												for(String str : strs){
													if(str.indexOf("filename=") >= 0){
														int begin = str.lastIndexOf("filename=") + "filename=".length();
														String tmp = str.substring(begin, str.length());
														tmp = tmp.replaceAll("\"", "");
														// getName drops any directory part, and empty, "."
														// and ".." are rejected, so the result always names
														// an entry directly inside dirFile.
														tmp = new File(tmp).getName();
														if(tmp.length() > 0 && !tmp.equals(".") && !tmp.equals("..")){
															serverFileName = tmp;
														}
													}
												}
											}
										}
									}catch(Exception e){
										
									}
								}
							}
						}
						// randomName goes before the last dot; e.g. "app.apk" with "42" becomes
						// "app_42.apk". A name without a dot is left unchanged.
						if(randomName != null && randomName.length() > 0){
							int dot = serverFileName.lastIndexOf('.');
							if(dot >= 0){
								serverFileName = serverFileName.substring(0, dot) + "_" + randomName
										+ serverFileName
										.substring(dot, serverFileName.length());
							}
						}
						this.file = new File(dirFile, serverFileName);
						HttpEntity httpEntity = response.getEntity();
						// START is broadcast before the body is read, so receivers already have
						// length at this point.
						this.status = DOWNLOAD_STATUS_START;
						sendResult();
						if (httpEntity != null) {
							InputStream is = httpEntity.getContent();
							FileOutputStream fos = new FileOutputStream(this.file);
							// Each 500-byte chunk is written and flushed, so readLength matches
							// the bytes handed to the file.
							byte[] buffer = new byte[500];
							long start = System.currentTimeMillis();
							while (true) {
								int ch = is.read(buffer);
								// read returns -1 at end of stream; a return of 0 also ends the
								// copy.
								if (ch <= 0) {
									fos.close();
									break;
								}
								this.readLength += ch;
								fos.write(buffer, 0, ch);
								fos.flush();
								// Progress broadcasts are throttled to one per 200 ms; the last
								// count is always sent by the final sendResult.
								if(System.currentTimeMillis() - start >= 200){
									start = System.currentTimeMillis();
									sendResult();
								}
							}
						}
						// This line is also reached when the response has no entity, in which case
						// nothing is written.
						this.status = DOWNLOAD_STATUS_FINISH;
					} catch (ConnectTimeoutException e) {
						this.status = DOWNLOAD_STATUS_TIME_OUT;
						e.printStackTrace();
					} catch (HttpHostConnectException e){
						this.status = DOWNLOAD_STATUS_EXCEPTION;
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						this.status = DOWNLOAD_STATUS_EXCEPTION;
						e.printStackTrace();
					} catch (IllegalStateException e){
						this.status = DOWNLOAD_STATUS_EXCEPTION;
						e.printStackTrace();
					} catch (SocketException e){
						this.status = DOWNLOAD_STATUS_EXCEPTION;
						e.printStackTrace();
					} catch (IOException e){
						this.status = DOWNLOAD_STATUS_EXCEPTION;
						e.printStackTrace();
					}
					// Runs after every caught outcome and carries the final status and byte
					// counts.
					sendResult();
				}
			}.startThread(intent);
		}
	}
}
