package com.pelrerex.sdk.manager;

/**
 * 循环队列
 */
public class Queue{
	public byte[] data;
	public int rear;
	public int front;
	private int size;
	private byte[] endValues;
	
	/**
	 * A queue of size n holds at most n-1 bytes, because one slot stays empty so that full and
	 * empty can be told apart.
	 */
	public Queue(int size) {
		this.size = size;
		data = new byte[size];
		endValues = "$_@-".getBytes();
	}
	

	public int size() {
		return data != null ? data.length:0;
	}
	

	public void clear() {
		rear = 0;
		front = 0;
		int size = size();
		for(int i = 0; i<size; i++){
			data[i] = 0x00;
		}
	}
	

	public boolean full() {
		return (rear + 1) % size() == front;
	}
	

	public boolean empty() {
		return rear == front;
	}
	public byte get(int idx){
		return data[(front + idx) % size()];
	}

	public int read() {
		if (!empty()) {
			byte tmp = data[front];
			front = (front + 1) % size();
			return tmp&0xff;
		}else{
			// 0xffff signals empty; a real byte read is always in 0..255.
			return 0xffff;
		}
	}

	public void write(byte e) {
		// A write into a full queue is silently dropped.
		if (!full()) {
			data[rear] = e;
			rear = (rear + 1) % size();
		}
	}
	/**
	 * Compares the first queued bytes with endValues and drops one byte on the first mismatch. The
	 * queue must hold at least as many bytes as endValues has, so its size is at least one more.
	 */
	public boolean tryMatchEnd(){
		if (full()) {
			for(int i=0;i<endValues.length;i++){
				if(get(i)!=endValues[i]){
					read();
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	
}
