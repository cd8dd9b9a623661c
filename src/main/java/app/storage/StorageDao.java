package app.storage;

import coroutines.Continuation;

import flow.Flow3;

import java.util.List;

import app.serverconfig.mapper.Credential;
import app.serverconfig.mapper.FreemiumConfigs;
import app.serverconfig.mapper.Token;

import app.servers.SealedConfig;

/**
 * Methods returning Object take a Continuation and may suspend; Flow3 methods take none and return
 * an observable stream.
 */
public interface StorageDao {
    Object insertAll(FreemiumConfigs[] configs, Continuation continuation);

    Flow3 observeItems();

    /**
     * deleteById takes an int while findById takes a long, so ids passed here must fit in int
     * range.
     */
    Object deleteById(int id, Continuation continuation);

    Object findById(long id, Continuation continuation);

    Object deleteByTimestamp(long timestamp, Continuation continuation);

    Object insertEntity(SealedConfig sealedConfig, Continuation continuation);

    Object upsertRow(Credential credential, Continuation continuation);

    Object setEnabled(boolean enabled, Continuation continuation);

    Flow3 observeCount();

    Flow3 observeAll();

    Flow3 observeActive();

    Flow3 observeLatest();

    Object setVisible(boolean visible, Continuation continuation);

    Flow3 observeEvents();

    Flow3 observeChanges();

    Object updateStatus(String key, int status, Continuation continuation);

    Flow3 observeStatus();

    Object updateLevel(String id, int level, Continuation continuation);

    Object deleteByName(String name, Continuation continuation);

    Flow3 observeSettings();

    Flow3 observeQueue();

    /**
     * The threshold is an int, unlike the long timestamp in deleteByTimestamp.
     */
    Object deleteOlderThan(int threshold, Continuation continuation);

    Object clearAll(Continuation continuation);

    Flow3 observeHistory();

    Flow3 observeFavorites();

    /**
     * The key is a boxed Long, so a null can be passed at the call.
     */
    Object deleteByKey(Long key, Continuation continuation);

    Object findByName(String name, Continuation continuation);

    Flow3 observeRecent();

    Flow3 observePending();

    Object count(Continuation continuation);

    Flow3 observeLoaded();

    Flow3 observeUnread();

    Flow3 observeOffline();

    Object findByKey(String key, Continuation continuation);

    Object insertWithPolicy(Token token, Continuation continuation);

    Object removeByName(String name, Continuation continuation);

    Object setActive(boolean active, Continuation continuation);

    Object deleteItems(List items, Continuation continuation);

    Flow3 observeDrafts();

    Flow3 observeSyncState();
}
