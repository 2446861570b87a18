/*
 * Contract for a topic-based message stream: subscribe or unsubscribe by topic, and publish
 * strings.
 */
package com.pelrerex.h5framework.interfs;

public interface IDataStream {
     void subscribe(String topic);

     void unsubscribe(String topic);

     void publish(String message);
}
