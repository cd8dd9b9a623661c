package app.store2;

import app.aichat.AiChatUserInfo;

import app.aichat.AiModelDomain;

import flows.Flow3;

import kotlin.coroutines.Continuation;

import navigation.StartDestination;

import subscription.Slot;

import subscription.SubscriptionV3;

/**
 * Suspending store API: each Object-returning method takes a Continuation and may return its
 * result or a suspension marker. The Flow3 getters expose observable streams.
 */
public interface Store {
    Object clear(Continuation continuation);

    Object deleteAsync(SubscriptionV3 value, Continuation continuation);

    Flow3 getCountFlow();

    Flow3 getItemFlow();

    Flow3 getKeysFlow();

    Flow3 getPageFlow();

    Flow3 getSizeFlow();

    Flow3 getSnapshotFlow();

    Object putAllAsync(AiModelDomain[] aiModelDomainArr, Continuation continuation);

    Object putItemAsync(AiChatUserInfo aiChatUserInfo, Continuation continuation);

    Object putPageAsync(AiModelDomain aiModelDomain, Continuation continuation);

    Object removeAsync(int index, Continuation continuation);

    Object saveAsync(Slot slot, Continuation continuation);

    Object updateAsync(StartDestination startDestination, Continuation continuation);
}
