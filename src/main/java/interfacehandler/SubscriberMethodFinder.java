package interfacehandler;

import java.util.List;

import utils.SubscriberMethod;

/**
 * 接口，用于查找订阅方法
 */
public interface SubscriberMethodFinder {
    /**
     * 查找Subscriber 订阅的事件方法
     */
    List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass, String eventType);
}
