/*
 * Wraps MessageCollector in small facades, one per operation, each exposing only the adds and
 * reads that its operation needs, plus a Reason value pair. Keyed facades use AssetId keys and
 * String messages. Several single-message reads turn a missing message into an empty string
 * through StringUtils.defaultString. MessagesUtil reads the facades' private collector fields,
 * which nesting in one outer class permits, and uses them to copy generic and keyed messages from
 * one facade to another, including across different facade types.
 */
package com.ralbevex.services.beans.response;

import com.ralbevex.assetapi.data.AssetId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Exported;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Collection of message collectors categorised by operations. 
 * </p>
 * Each api could have individual message collecter, but if two or more operations 
 * have very close collector signatures, these collectors can be collected together under
 * one umbrella. e.g. {@link VersioningMessageCollector}
 * <p> 
 * Runtime type of collectors could be easily guessed by access to each individual collector. e.g. {@link SaveAssetsMessageCollector}
 * <p>
 */


@Exported
public final class MessageCollectors {

	/**
	 * Holds only nested types and is never instantiated.
	 */
	private MessageCollectors() {
	}

	/**
	 * Immutable pairing of a reason text with an optional entity; the one-argument constructor
	 * leaves the entity null.
	 */
	@Exported
	public static final class Reason<T> {
		final String reason;
		final T entity;

		public Reason(final String reason) {
			super();
			this.reason = reason;
			this.entity = null;
		}

		public Reason(final String reason, final T entity) {
			super();
			this.reason = reason;
			this.entity = entity;
		}

		public String getReason() {
			return reason;
		}

		public T getEntity() {
			return entity;
		}
	}

	@Exported
	public static final class SimpleMessageCollector {
		/**
		 * The wildcard key type leaves this facade with generic messages only; no keyed add is
		 * exposed.
		 */
		private MessageCollector<?, String> collector;

		public SimpleMessageCollector() {
			collector = new MessageCollector<Object, String>();
		}

		public Collection<String> getMessages() {
			return collector.getMessages();
		}

		public String getFirstMessage() {
			// No keys are ever added through this facade, so this equals the first generic
			// message, or null when there is none.
			return collector.getFirstMessage();
		}

		public boolean isEmpty() {
			return collector.isEmpty();
		}

		public void addMessage(final String message) {
			collector.add(message);
		}

		public void addMessages(final Collection<String> messages) {
			// A null batch is skipped here, so it never reaches the collector's addAll.
			if (messages != null) {
				collector.addAll(messages);
			}
		}
	}

	@Exported
	public static final class VersioningMessageCollector {
		private MessageCollector<AssetId, String> collector;

		public VersioningMessageCollector() {
			collector = new MessageCollector<AssetId, String>();
		}

		public void addMessage(final AssetId asset, final String message) {
			collector.add(asset, message);
		}

		public void addMessage(final String message) {
			collector.add(message);
		}

		public String getMessage(final AssetId asset) {
			// Falls back to the first generic message when the asset has none, and gives ""
			// instead of null; for example, only generic ["busy"] gives "busy" for any asset.
			return StringUtils.defaultString(collector.getFirst(asset));
		}

		/**
		 * 
		 * @return this message will be the most suitable for the case when there is no
		 * information about the asset that this operation failed for
		 * May return null, if no messages were found
		 */
		public String getMessage() {
			// Unlike the keyed overload, this can return null rather than "".
			return collector.getFirstMessage();
		}
	}

	@Exported
	public static final class UnapprovedAssetsMessageCollector {

		private MessageCollector<AssetId, String> collector;

		public UnapprovedAssetsMessageCollector() {
			collector = new MessageCollector<AssetId, String>();
		}

		public Map<AssetId, Collection<String>> getUnapprovedAssets() {
			// Each asset maps to every reason added for it, in the order they were added.
			return collector.getMessageMap();
		}

		public void addUnapprovedAsset(AssetId asset, String reason) {
			collector.add(asset, reason);
		}

	}
	
	@Exported
    public static final class RemoveReferenceMessageCollector
    {

        private MessageCollector<AssetId, String> collector;

        public RemoveReferenceMessageCollector()
        {
            collector = new MessageCollector<AssetId, String>();
        }

        public void addMessage(final AssetId asset, final String message)
        {
            collector.add(asset, message);
        }

        public String getMessage(final AssetId asset)
        {
            // Same fallback as in VersioningMessageCollector: a generic message if present,
            // otherwise "".
            return StringUtils.defaultString(collector.getFirst(asset));
        }

    }	

	@Exported
    public static final class SmartListMessageCollector
    {
        private MessageCollector<?, String> collector;

        public SmartListMessageCollector()
        {
            collector = new MessageCollector<Object, String>();
        }

        public void addMessage(final String message)
        {
            collector.add(message);
        }

        public String getMessage()
        {
            // "" when no generic message was added.
            return StringUtils.defaultString(collector.getFirst());
        }
    }
    
    @Exported
    public static final class DeleteAssetsMessageCollector
    {
        private MessageCollector<AssetId, String> collector;

        public DeleteAssetsMessageCollector()
        {
            collector = new MessageCollector<AssetId, String>();
        }

        public void addMessage(final AssetId asset, final String message)
        {
            collector.add(asset, message);
        }

        public String getMessage(final AssetId asset)
        {
            return StringUtils.defaultString(collector.getFirst(asset));
        }

        public Collection<AssetId> getAssetsNotDeleted()
        {
            // Lists every asset that received at least one message, in first-message order; this
            // is the live key set.
            return collector.keySet();
        }
    }

    /** 
     * Save message collector returns the status of save operation and info about all the messages during the operation.
     * 
     *
     */
	@Exported
    public static final class SaveAssetsMessageCollector
    {

        private MessageCollector<AssetId, String> collector;

        public SaveAssetsMessageCollector()
        {
            collector = new MessageCollector<AssetId, String>();
        }

        /**
         * @return assets which were not saved and why they were not saved.
         */
        public Map<AssetId, Collection<String>> getSaveAssetStatus()
        {
            // Only keyed messages appear here; generic messages are not included.
            return collector.getMessageMap();
        }
        /**
         * @return the messages associated with assets
         */
        public Map<AssetId, Collection<String>> getGenericMessage()
        {
            // Returns the same keyed map as getSaveAssetStatus; generic messages are not part of
            // it.
            return collector.getMessageMap();
        }
        public void addSaveAssetStatus(final AssetId asset, final String reason)
        {
            collector.add(asset, reason);
        }
        
        /**
         * 
         * @return Returns all messages associated with assets
         */
        public List<String> getErrorMessages()
        {
            // Flattens the keyed messages in key order, then in each key's message order; for
            // example, {a:["x","y"], b:["z"]} gives ["x","y","z"].
            Map<AssetId, Collection<String>> messagesMap = collector.getMessageMap();
            Set<AssetId> keys = messagesMap.keySet();
            List<String> messages = new ArrayList<String>();
            for (AssetId key : keys)
            {
                messages.addAll(messagesMap.get(key));
            }

            // A new list, so the caller may change it without affecting the collector.
            return messages;
        }
    }

	@Exported
	public static final class MessagesUtil {
		private MessagesUtil() {
		};

		/**
		 * A generic method that can be used to collect messages between 2 similar collectors
		 * 
		 * @param target
		 * @param source
		 */
		public static final <C extends MessageCollector<K, V>, K, V> void collect(
				C target, final C source) {
			if (source != null) {
				// Generic messages are copied first, then the keyed ones; nothing is deduplicated,
				// so collecting the same source twice doubles its messages, and a null source is a
				// no-op.
				target.addAll(source.getMessages());
				target.addAll(source.getMessageMap());
			}
		}

		public static final void collect(
				final VersioningMessageCollector target,
				VersioningMessageCollector source) {
			// Both facades hold MessageCollector<AssetId, String>, so the generic collect applies
			// directly.
			collect(target.collector, source.collector);

		}

		public static final void collect(
				final RemoveReferenceMessageCollector target,
				final SaveAssetsMessageCollector source) {
			// Copies across operations: the save facade's messages, both generic and keyed, flow
			// into the remove-reference facade.
			collect(target.collector, source.collector);
		}

		public static final void collect(
				final DeleteAssetsMessageCollector target,
				final VersioningMessageCollector source) {
			// Versioning messages are merged into the delete facade, so assets that failed
			// versioning also appear in getAssetsNotDeleted.
			collect(target.collector, source.collector);
		}

		public static final void collect(
				final SaveAssetsMessageCollector target,
				final VersioningMessageCollector source) {
			// Versioning messages keyed by asset are merged into the save status map.
			collect(target.collector, source.collector);
		}
	}
}
