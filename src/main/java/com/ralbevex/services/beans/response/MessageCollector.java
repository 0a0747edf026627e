/*
 * Stores messages in two tiers: one generic collection for messages with no key, and a map from
 * non-null keys to their own collections. Adds with a null key always go to the generic tier; a
 * non-null key gets its collection created on first use. Readers receive unmodifiable views, and
 * get/getFirst fall back to the generic messages when a key has none. getFirstMessage falls back
 * further to the messages of the map's only key. Both factory methods run inside the constructor,
 * so overrides must not rely on subclass fields, which are not yet set at that point.
 */
package com.ralbevex.services.beans.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Exported;

/**
 * MessageCollector implements a multi-level message collection mechanism. This collector can store an arbitrary number
 * of messages, associated or not with specific entities.
 * <p>
 *
 * It offers collection-like methods for simplified access to the general (un-associated) messages, as well as bulk
 * access to them by using {@link #getMessages()} as well as {@link #addAll(Collection)}.
 * </p>
 *
 * At the same time, all the messages that are associated with specific entities can be accessed/added via
 * map-like methods ({@link #containsKey(Object)}, {@link #get(Object)}, {@link #remove(Object)}, {@link #keySet()},
 * {@link #getMessageMap()}, etc).
 * <p>
 * 
 * To add an associated message use add(K,V) method which has the following semantics:
 * <code>
 * <ul>
 * <li> add(key, message) - adds a message for a specific key; N.B: key should not be null. </li>
 * <li> add(message) - adds a generic (non-associated) message</li>
 * <li> add(null, message) is equivalent to add(message) - a generic (non-associated) message is added (not related to any key),
 * which can be accessed by getMessages(), getFirst(), etc.
 * </ul>
 * </code>
 * To add a bulk collection of associated messages, use {@link #add(Object, Collection)} which has the following
 * semantics:
 * <ul>
 * <li> add(key, messages) - add a collection of messages that is associated with a specific key.  
 *      The key should be not null </li>
 * <li> add(null, messages) is equivalent to adding generic messages (messages not related to any specific key). <br/>
 *      It's functionally equivalent to {@link #addAll(Collection)}</li>
 * </ul>
 * </p>
 */
@Exported
public class MessageCollector<K, V>
{

    /**
     * Keyed tier; the shown add paths never insert a null key, because null keys are routed to
     * genericMessages.
     */
    private final Map<K, Collection<V>> messages ;

    /**
     * When resource id is passed as null, messages are added to following
     * collection.
     */
    private final Collection<V> genericMessages;

    /**
     * Factory for the generic collection and for every per-key collection; an ArrayList keeps
     * duplicates and insertion order, so getFirst returns the earliest message added.
     */
    protected Collection<V> newMessages()
    {
        return new ArrayList<V>();
    }

    /**
     * A LinkedHashMap keeps keys in first-insertion order, which keySet, getMessageMap and
     * getOnlyKey iterate in.
     */
    protected Map<K, Collection<V>> newMessagesMap()
    {
        return new LinkedHashMap<K, Collection<V>>();
    }

    public MessageCollector()
    {
        super();
        
        messages = this.newMessagesMap();
        genericMessages = this.newMessages();
    }

    /**
     * @return a boolean value determining if this collection contains any messages
     */
    public final boolean isEmpty()
    {
        // The null checks let an overriding factory return null and still count as empty; for
        // example, one keyed message and no generic messages gives false.
        return (this.messages == null || this.messages.isEmpty()) && (this.genericMessages == null || this.genericMessages
            .isEmpty());
    }

    /**
     * 
     * @param key key which is associated with the message. 
     *        <br/>If the key is null or has no messages, the generic messages are returned. 
     * @return the collection of messages that are associated with the key.
     */
    public final Collection<V> get(K key)
    {
        Collection<V> msg = this.genericMessages;
        if (key != null)
        {
            // An unknown key yields null here, which the next step turns into the generic
            // messages, so callers cannot tell a missing key from the null key.
            msg = this.messages.get(key);
            if (msg == null)
            {
                msg = this.genericMessages;
            }
        }
        // The wrapper is a live read-only view, so later adds show through it.
        return Collections.unmodifiableCollection(msg);
    }

    /**
     * 
     * @param key key which is associated with the message
     * @param value messages to be added for the key
     */
    public final void add(K key, Collection<V> value)
    {
        if (key == null)
        {
            // A null key sends the whole batch to the generic tier.
            this.addAll(value);
        }
        else
        {
            Collection<V> v = this.messages.get(key);
            if (v == null)
            {
                // The key is registered before its messages are added, so even an empty batch
                // leaves the key present in keySet and getMessageMap.
                v = this.newMessages();
                this.messages.put(key, v);
            }
            v.addAll(value);

        }
    }

    /**
     * 
     * @param key
     *            key for message
     * @param value
     *            value for the map
     */
    public final void add(K key, V value)
    {
        if (key == null)
        {
            this.add(value);
        }
        else
        {
            Collection<V> v = null;
            // For example, add(a,"x") creates a->["x"], and a later add(a,"y") finds that list and
            // gives a->["x","y"].
            if (this.messages.containsKey(key))
            {
                v = this.messages.get(key);
            }
            if (v == null)
            {
                v = this.newMessages();
                this.messages.put(key, v);
            }
            v.add(value);
        }
    }

    /**
     * 
     * @return the message map that is associated with this collector
     * 
     */
    public final Map<K, Collection<V>> getMessageMap()
    {
        // Only the map itself is read-only; the collections it hands back are the collector's own
        // lists.
        return Collections.unmodifiableMap(this.messages);
    }

    /**
     * 
     * @return the list of non-associated messages.
     */
    public final Collection<V> getMessages()
    {
        return Collections.unmodifiableCollection(this.genericMessages);
    }
    
    /**
     * Adds all messages from the Map; messages under a null key are added as generic messages.
     * @param m
     */
    public final void addAll(Map<? extends K, ? extends Collection<V>> m)
    {
        if (m != null)
        {
            Set<? extends K> s = m.keySet();
            if (s != null)
            {
                for (K key : s)
                {
                    // Each entry goes through add(K, Collection), so a null key in m becomes
                    // generic messages and existing keys are merged into, not replaced.
                    this.add(key, m.get(key));
                }
            }
        }
    }

    /**
     * Clears all the messages ( Both in the admin collection and generic collection)
     */
    public final void clear()
    {
        // Both tiers are emptied, so isEmpty is true afterwards.
        this.messages.clear();
        this.genericMessages.clear();

    }

    /**
     * Remove all the given values for the given key
     * @param key
     * @param c
     * @return true if the messages for the key were changed
     */
    public final boolean removeAll(K key, Collection<?> c)
    {
        if (key == null)
        {
            // A null key targets the generic messages; an unknown key changes nothing and returns
            // false.
            return this.removeAll(c);
        }

        Collection<V> value = this.messages.get(key);
        if (value != null)
        {
            return value.removeAll(c);
        }
        return false;
    }

    /**
     * Retain only the given messages for the key and remove the other messages of that key.
     * @param key
     * @param c
     * @return true if the messages for the key were changed
     */
    public final boolean retainAll(K key, Collection<?> c)
    {
        if (key == null)
        {
            // The key stays in the map even if retaining leaves its list empty.
            return this.retainAll(c);
        }

        Collection<V> value = this.messages.get(key);
        if (value != null)
        {
            return value.retainAll(c);
        }
        return false;
    }

    /**
     * 
     * @return the first message that was reported against the null entity and
     *         null if none were found
     */

    public final V getFirst()
    {
        // The null key selects the generic tier, so keyed messages are never looked at here.
        return this.getFirst(null);
    }
    /**
     * 
     * @param key type for which the message needs to be returned
     * @return the first message
     */
    public final V getFirst(K key){
        V value = null;
        // Because get falls back, a key with no messages returns the first generic message; for
        // example, generic ["g"] and absent key a give "g".
        final Collection<V> values = this.get(key);
        final Iterator<V> it = values.iterator();
        if (it.hasNext())
        {
            value = it.next();
        }
        // Null when the chosen collection is empty.
        return value;
    }

    /**
     * Retrieves the first message found. Operates differently from {@link #getFirst()} that if no messages are found
     * in the generic collection, and the messages map contain only the messages for exactly one key, the messages for
     * this key will be retrieved. This method will be suitable for the "common case" when the API needs to return
     * exactly one message, either generic, or admin one but for exactly one object. 
     * However if messages has more than one entry, this message will have no idea what to expect, so it won't be able
     * to make the guess.
     * 
     * @return a single message that best matches. May return null if no messages are found
     */
    public V getFirstMessage()
    {
        V val = this.getFirst();
        K onlyKey = null;
        // For example, no generic messages and a map {a:["x"]} returns "x"; with two keys
        // getOnlyKey gives null and the result stays null.
        if ((val == null) && (onlyKey = this.getOnlyKey()) != null)
        {
            val = this.getFirst(onlyKey);
        }
        return val;
    }
    
    /**
     * Returns a key only when exactly one key exists; the order of the LinkedHashMap does not
     * matter in that case.
     */
    private K getOnlyKey()
    {
        if ((this.messages != null) && (this.messages.size() == 1))
        {
            return this.messages.keySet().iterator().next();
        }
        return null;
    }

    public final boolean containsKey(K key)
    {
        // Checks only the keyed tier; generic messages are never counted here.
        return this.messages.containsKey(key);
    }

    /**
     * @param key
     * @return Returns the messages to which the specified key was mapped
     */
    public final Collection<V> remove(K key)
    {
        if(key == null)
        {
            // Generic messages have no map entry, so a null key cannot be removed this way.
            throw new UnsupportedOperationException("Null key not supported for remove");
        }
        Collection<V> removed = this.messages.remove(key);
        return removed == null ? null : Collections.unmodifiableCollection(removed);
    }

    public final Set<K> keySet()
    {
        // Returned without a wrapper, so removing from this set also removes that key's messages
        // from the collector.
        return this.messages.keySet();
    }


    /**
     * @param o
     * @return true if the collection contains the given object
     */
    public final boolean contains(K o)
    {
        // Searches only the generic messages, never the keyed collections.
        return this.genericMessages.contains(o);
    }

    /**
     * @param e
     * @return true if the object was added to collection
     */
    public final boolean add(V e)
    {
        // Goes to the generic tier; with the default ArrayList this returns true.
        return this.genericMessages.add(e);
    }

    /**
     * Adds all the elements from a collection to collection.
     * 
     */
    public final boolean addAll(Collection<? extends V> c)
    {
        // Appends to the generic tier in the order of c.
        return this.genericMessages.addAll(c);
    }

    /**
     * @param c
     * @return true if any object was removed
     */
    public final boolean removeAll(Collection<?> c)
    {
        // Affects only the generic messages; keyed lists are left as they are.
        return this.genericMessages.removeAll(c);
    }

    public final boolean retainAll(Collection<?> c)
    {
        // Affects only the generic messages.
        return this.genericMessages.retainAll(c);
    }

    public final boolean remove(int index)
    {
        final Iterator<V> it = this.genericMessages.iterator();
        for (int i = 0; it.hasNext(); i++)
        {
            it.next();
            if (i == index)
            {
                it.remove();
                return true;
            }
        }
        return false;
    }

}
