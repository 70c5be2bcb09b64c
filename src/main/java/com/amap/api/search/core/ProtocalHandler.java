/*
 * Base class for one HTTP exchange. Subclasses supply the URL, the request body and the response
 * parser. GetData calls requestData, which sends a GET when the body is null and a POST otherwise,
 * opens the response (unzipping gzip if present) and passes it to loadData. Failures are retried
 * up to maxTry times, with a pause of waitSeconds between tries. The other helpers decode
 * little-endian integers, length-prefixed UTF-8 strings and simple tag markup from a stream.
 */
package com.amap.api.search.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.zip.GZIPInputStream;

public abstract class ProtocalHandler<T,V> {
	protected int maxTry = 1;//默认访问次数
	protected int timeoutSeconds = 20;//超时时间
	protected int waitSeconds = 0;//连续请求资源时，两次请求时间间隔的等待时间
	protected int error = NoError;//异常错误码
	protected String recommandURL = "";//url地址
	public static final int NoError = 0;//没有错误
	public static final int SocketError = -1000;//网络错误
	public static final int IOError = -999;//文件读写错误
	protected Proxy proxy;
	protected T task;
	protected String mAgent;
	protected String md5;
	
	/**
	 * The values set here override the field defaults: 20 seconds becomes 5 and a wait of 0
	 * becomes 2.
	 */
	public ProtocalHandler(Proxy proxy,String md5,String agent ) {
		this.proxy = proxy;
		this.maxTry = 1;
		this.timeoutSeconds = 5;
		this.waitSeconds = 2;
		this.mAgent=agent;
		this.md5=md5;
	}
	
	public ProtocalHandler(T task,Proxy proxy,String md5, String agent) {
		this.proxy = proxy;
		this.task = task;
		this.maxTry = 1;
		this.timeoutSeconds = 5;
		this.waitSeconds = 2;
		this.mAgent=agent;
		this.md5  = md5;
	}
	
	public void setTask(T task)
	{
		this.task = task;
	}
	
	protected byte[] makeProtobufRequestBytes() {
		return getProtoBufferRequest();
	}
	
	/**
	 * 获取网络数据
	 * @throws AMapException 
	 */
	public V GetData()  throws AMapException {
		// With no task there is nothing to send, so null is returned without any network access.
		if(task != null)
		{
			return requestData();
		}
		return null;
	}
	
	//数据请求
	private V requestData() throws AMapException {
		int nTries = 0;
		
		V result = null;
		InputStream inStream = null;
		OutputStream outStream = null;
		
		HttpURLConnection httpc = null;

		// The constructors set maxTry to 1, so the loop runs once. The first AMapException makes
		// nTries 1, and onExceptionOccur runs and the error is rethrown without sleeping. Only
		// AMapException is caught here, so other exceptions end the loop at once.
		while (nTries < maxTry) {
			try {
				byte[] request;
				
				recommandURL = getUrl();
				request = makeProtobufRequestBytes();
				// Only the POST carries ClientInfoUtil.Key and md5.
				if(null == request){
					httpc = HttpTool.makeGetRequest(recommandURL, proxy);
				}else{
					httpc = HttpTool.makePostRequest(recommandURL, request, ClientInfoUtil.Key,md5,
							proxy);
				}
				inStream = sendRequest(httpc);
				result = parseData(inStream);
				break;
			} catch (AMapException e) {
				if (++nTries >= maxTry) {
					onExceptionOccur();
					throw new AMapException(e.getErrorMessage());
				} 
				
				try {
					// With waitSeconds at 2, this pauses 2000 ms before the next try.
					Thread.sleep(waitSeconds * 1000);
				} catch (InterruptedException e1) {
					throw new AMapException(e1.getMessage());
				}
				
			} finally {
				// The finally block runs after a success as well. loadData must therefore read
				// everything it needs before returning, because the stream is closed and the
				// connection disconnected here. Setting inStream to null stops a later try from
				// closing it again.
				if (inStream != null) {
					try {
						inStream.close();
						inStream = null;
					} catch (IOException e) {
						throw new AMapException("IO 操作异常 - IOException");
					}
				}
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						throw new AMapException("IO 操作异常 - IOException");
					}
				}
				if (httpc != null)
				{
					httpc.disconnect();
					httpc = null;
				}
			}
		}
		return result;
	}

	//发送请求数据
	protected InputStream sendRequest(HttpURLConnection conn) throws AMapException {
		// 取返回的数据
		InputStream inputStream;
		try {
			inputStream = conn.getInputStream();
			// Up to two bytes are peeked and the bytes read pushed back so the reader still sees
			// the whole body. 31, -117 (0x1f 0x8b) is the gzip magic number.
			PushbackInputStream pis = new PushbackInputStream(inputStream, 2);
			byte[] signature = new byte[2];
			// read may return fewer than 2 bytes, or -1 for an empty body. The unfilled slots of
			// signature stay 0 and fail the gzip test, so short bodies are passed through
			// unchanged.
			int read = pis.read(signature);
			if (read > 0) {
				pis.unread(signature, 0, read);
			}
			InputStream is = null;
			if (signature[0] == 31 && signature[1] == -117) {
				is = new GZIPInputStream(pis);
			} else {
				is = pis;
			}
			return is;
		} catch (ProtocolException e) {
			throw new AMapException("协议解析错误 - ProtocolException");
		} catch (UnknownHostException e) {
			throw new AMapException("未知主机 - UnKnowHostException");
		} catch (UnknownServiceException e) {
			throw new AMapException(
					"服务器连接失败 - UnknownServiceException");
		} catch (IOException e) {
			throw new AMapException("IO 操作异常 - IOException");
		}
	}

	//解析数据
	private V parseData(InputStream stream) throws AMapException  {
		return loadData(stream);
	}

	protected void protocalAssert(boolean condition) throws IOException {
		if (!condition)
			throw new IOException();
	}

	/**
	 * This hook is called once retries are used up, just before the rethrow. requestData ignores
	 * its return value.
	 */
	protected V onExceptionOccur() {
		return null;
	}
	
	public int getError()
	{
		return error;
	}
	
	/**
	 * Returning null makes requestData send a GET instead of a POST.
	 */
	protected abstract byte[]  getProtoBufferRequest();
	
	protected abstract String getUrl();

	protected abstract V loadData(InputStream inStream) throws AMapException;

	/**
	 * makeTag("a", false) gives "</a>".
	 */
	protected String makeTag(String tagName, boolean isStart) {
		String format = isStart ? "<%s>" : "</%s>";
		return String.format(format, tagName);
	}

	protected String makeContentLine(String tag, String content) {
		// Null content gives an empty element, such as "<a></a>".
		content = content == null ? "" : content;
		String line = makeTag(tag, true) + content;
		line += makeTag(tag, false);
		return line;
	}

	protected int getByte(InputStream inputStream) throws IOException {
		return inputStream.read();
	}

	/**
	 * Little-endian: the bytes 01 00 00 00 give 1. readFully throws EOFException if fewer than 4
	 * bytes remain.
	 */
	protected int getInt(InputStream inputStream) throws IOException {
		byte[] bytes = new byte[4];
		new DataInputStream(inputStream).readFully(bytes, 0, 4);
		int n = (0xFF & bytes[3]) << 24;
		n += (0xFF & bytes[2]) << 16;
		n += (0xFF & bytes[1]) << 8;
		n += 0xFF & bytes[0];
		return n;
	}

	/**
	 * The result is an unsigned value from 0 to 65535. The bytes FF 01 give 255 + 256 = 511.
	 */
	protected int getShort(InputStream inputStream) throws IOException {
		int n = 0;
		byte[] bytes = new byte[2];
		new DataInputStream(inputStream).readFully(bytes, 0, 2);
		n = (0xFF & bytes[1]) << 8;
		n += 0xFF & bytes[0];

		return n;
	}

	/**
	 * getString uses a 2-byte length prefix, getIntString a 4-byte one and get1BString a 1-byte
	 * one.
	 */
	protected String getString(InputStream inputStream) throws IOException  {
		return readFixedLengthString(inputStream, getShort(inputStream));
	}

	protected String getIntString(InputStream inputStream) throws IOException  {
		return readFixedLengthString(inputStream, getInt(inputStream));
	}

	protected String get1BString(InputStream inputStream) throws IOException {
		return readFixedLengthString(inputStream, getByte(inputStream));
	}

	private String readFixedLengthString(InputStream inputStream, int size) throws IOException  {
		byte[] bytes = new byte[size];
		int read = 0;
		// The loop keeps reading until size bytes are in. If the stream ends or read throws first,
		// the remaining bytes stay 0 and are still decoded.
		for (int soFar = 0, needToRead = size; soFar < size; needToRead = size
				- soFar) {
			try {
				read = inputStream.read(bytes, soFar, needToRead);
				// stop at end of stream
				if (read < 0) {
					break;
				}
				soFar += read;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		}

		return new String(bytes, "utf-8");
	}

	/**
	 * Reads to end of stream in 1 KB chunks and decodes the result as UTF-8. It closes the
	 * caller's stream, so that stream can't be read again.
	 */
	protected String readString(InputStream inputStream) throws AMapException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte c[] = new byte[1024];
			int l = 0;
			while ((l = inputStream.read(c)) != -1) {
				bos.write(c, 0, l);
				bos.flush();
			}
		} catch (IOException e) {
			throw new AMapException("IO 操作异常 - IOException");
		}finally{
			if(bos!=null){
				try {
					bos.close();
				} catch (IOException e) {
					throw new AMapException("IO 操作异常 - IOException");
				}
			}
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					throw new AMapException("IO 操作异常 - IOException");
				}
			}
		}
		try {
			return new String(bos.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// never happen.
			e.printStackTrace();
		}
		// This point is reached only when UTF-8 is unsupported.
		return new String();
	}
}
