/*
 * Sends a byte array or a file's contents over a caller-owned pair of open streams as a fixed
 * packet sequence: connect, name, the data in chunks of at most bufSize bytes, then disconnect.
 * sendFile reads the whole file into memory and passes it to sendData. sendData writes each packet
 * and reads a reply before sending the next one, returning false when a reply's first byte is not
 * the expected code. Each packet starts with a code byte and a two-byte total length; the streams
 * are never closed here.
 */
package com.pelrerex.h5framework.util;

import com.pelrerex.h5framework.interfs.IProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ObexUtil {

	private InputStream inStream;
	private OutputStream outStream;
	
	/**
	 * Largest chunk of data per packet, also written into the connect packet; 10240 plus 6 header
	 * bytes fits the 16-bit length field.
	 */
	private short bufSize=10240;
	
	public ObexUtil(InputStream inStream, OutputStream outStream) {
		this.inStream = inStream;
		this.outStream=outStream;
	}
	
	private byte[] getConnectCmd(){
		byte[] size=ByteUtils.short2byte(bufSize);
		byte[] data={(byte)0x80, 0, 0x07, 0x10, 0, size[0], size[1]};
		return data;
	}
	private byte[] getDisconnectCmd(){
		byte[] data={(byte)0x81, 0, 0x03};
		return data;
	}
	
	private byte[] getFileNameCmd(String fileName){
		byte[] data;
		byte[] nameBytes=null;
		try {
			// Encodes the name as UTF-16 big endian with no byte order mark. If the encoding
			// fails, nameBytes stays null and the next line throws NullPointerException.
			nameBytes=fileName.getBytes("UnicodeBigUnmarked");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//len=name.len+3+3+2
		data=new byte[nameBytes.length+8];
		// Example for name "a.txt": 10 name bytes make data 18 bytes long, bytes 1-2 hold 18, and
		// bytes 4-5 hold 15; the name fills bytes 6-15 and bytes 16-17 are zero.
		data[0]=(byte)0x82;
		data[1]=(byte)((data.length>>8)&0xff);
		data[2]=(byte)((data.length)&0xff);
		data[3]=0x01;
		data[4]=(byte)(((nameBytes.length+5)>>8)&0xff);
		data[5]=(byte)(((nameBytes.length+5))&0xff);
		int index=0;
		for(int i=0;i<nameBytes.length;i++){
			data[index+i+6]=nameBytes[i];
		}
		
		index=nameBytes.length;
		data[index+6]=0x00;
		data[index+6+1]=0x00;
		
		return data;
	}
	
	/**
	 * @param file 待发送的文件
	 * @return true：发送成功 false：发送失败
	 */
	public boolean sendFile(File file) {
		return sendFile(file, null);
	}
	
	
	
		
	/**
	 * @param file 待发送的文件
	 * @param progressListener 进度监听
	 * @return true：发送成功 false：发送失败
	 */
	public boolean sendFile(File file, IProgressListener progressListener) {
		boolean result = false;
		// 判断文件是否存在
		if (file == null || !file.exists()) {
			return false;
		}
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			// The array is sized by available(); an empty file yields a zero-length array, which
			// sendData rejects with false.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			result = sendData(file.getName(), data, progressListener);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
			LogUtil.log("send file err----------" + e.getMessage());
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	

	public boolean sendData(String remote, byte[] data, IProgressListener progressListener) {
		if (remote == null ||data == null || data.length==0) {
			return false;
		}
		
		boolean result =false;
		
		try {
			outStream.write(getConnectCmd());
			outStream.flush();
			LogUtil.log("bt write------connect");
			// Only the first byte of the connect reply is checked, so a short read still passes if
			// that byte matches.
			byte[] buf = new byte[7];
			int len = inStream.read(buf);
			LogUtil.log("read--------len:" + len + ",data:" + Arrays.toString(buf));
			// 校验返回码
			if (len <= 0 || buf[0] != (byte) 0xa0) {
				return false;
			}
		
			outStream.write(getFileNameCmd(remote));
			outStream.flush();
			LogUtil.log("bt write------filename:" + remote);
			byte[] resp = new byte[3];
			len = inStream.read(resp);
			LogUtil.log("read--------len:" + len + ",data:" + Arrays.toString(resp));
			
			// 校验返回码
			if (len <= 0 || resp[0] != (byte) 0xa0) {
				return false;
			}
		
			
			
			int totalLen = data.length;
			int i = 0; // 记录循环索引
			// Example: 25000 bytes give loop = ceil(2.44) = 3, with chunks of 10240, 10240 and
			// 4520; only the last chunk, where sendLen reaches totalLen, goes out through
			// buildFileEnd.
			int loop = (int) Math.ceil(totalLen/(float) bufSize); // 需要的循环次数
			LogUtil.log("sendData totallen:" + totalLen + ",loop:" + loop);
			int sendLen = 0;
			int dataLen = 0;
			byte[] tmpData = null;
			boolean readOK = true;
			int progress=0;
			int prePro=-1;
			// A rejected reply sets readOK to false, which ends the loop before the next chunk,
			// and the check after the loop then returns false.
			while (readOK && i < loop) {
				if (i == loop - 1) {
					dataLen = totalLen - i * bufSize;
				} else {
					dataLen = bufSize;
				}
				sendLen += dataLen;
				tmpData = new byte[dataLen];
				System.arraycopy(data, i * bufSize, tmpData, 0, dataLen);
				// 中间数据包，不带结束标志
				if (sendLen < totalLen) {
					if (!readOK) {
						//判断上个包数据是否读取成功
						return false;
					}
					// 向设备发送数据
					outStream.write(buildFileBody(tmpData));
					outStream.flush();

					len = inStream.read(resp);
					LogUtil.log("bt write------body i:" + i + ",len:" + len + ",data:" + Arrays.toString(resp));
					if (len > 0 && resp[0] == (byte)0x90) {
						readOK = true;
					} else {
						readOK = false;
					}
				} else { // 最后一个包，需要添加结束传输命令
					if (!readOK) {
						//判断上个包数据是否读取成功
						return false;
					}

					outStream.write(buildFileEnd(tmpData));
					outStream.flush();

					len = inStream.read(resp);
					LogUtil.log("bt write------endbody i:" + i + ",len:" + len + ",data:" + Arrays.toString(resp));
					if (len > 0 && resp[0] == (byte) 0xa0) {
						readOK = true;
					}else{
						readOK =false;
					}
				}
				
				// For 25000 bytes progress runs 40, 81, 100; prePro starts at -1, so the first
				// value is always reported, and later values only when they rise.
				progress= (int) ((sendLen/(float)totalLen)*100);
				if(LogUtil.logEnable){
					LogUtil.log("sendData--------progress:"+progress+",pro:"+prePro+",sendLen:"+sendLen+",i:"+i+",readLen:"+dataLen);
				}
				
				if(null!=progressListener){
					if(progress>prePro){
						prePro=progress;
						progressListener.onProgressChanged(progress);
					}
				}
				
			
				++i;
			}
			
			if (!readOK) {
				return false;
			}
			
			// 发送结束包
			outStream.write(getDisconnectCmd());
			outStream.flush();
			LogUtil.log("bt write------disconnect:");

			// The disconnect reply is logged but not compared, so result becomes true once this
			// read finishes without an exception.
			len = inStream.read(resp);
			LogUtil.log("read--------len:" + len + ",data:" + Arrays.toString(resp));
			
			result=true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
			LogUtil.log("send file err----------" + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 构建中间数据包
	 */
	public static byte[] buildFileBody(byte[] content) {
		// The six extra bytes hold the code byte, the two-byte total length, the header id and a
		// two-byte header length covering the content plus 3.
		byte[] data = new byte[content.length + 6];
		data[0] = 0x2;
		data[1] = (byte) ((data.length >> 8) & 0xff);
		data[2] = (byte) (data.length & 0xff);
		data[3] = 0x48;
		data[4] = (byte) (((content.length + 3) >> 8) & 0xff);
		data[5] = (byte) ((content.length + 3) & 0xff);
		for (int i = 0; i < content.length; i++) {
			data[6 + i] = content[i];
		}

		return data;
	}

	/**
	 * 构建最后一个数据包
	 */
	public static byte[] buildFileEnd(byte[] content) {
		// Same layout as buildFileBody apart from bytes 0 and 3; after this packet sendData
		// expects a different reply code than after a body packet.
		byte[] data = new byte[content.length + 6];
		data[0] = (byte) 0x82;
		data[1] = (byte) ((data.length >> 8) & 0xff);
		data[2] = (byte) (data.length & 0xff);
		data[3] = 0x49;
		data[4] = (byte) (((content.length + 3) >> 8) & 0xff);
		data[5] = (byte) ((content.length + 3) & 0xff);
		for (int i = 0; i < content.length; i++) {
			data[6 + i] = content[i];
		}

		return data;
	}
	

}
