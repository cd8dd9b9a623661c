/*
 * Holds the two REST dispatchers it is given and exposes them unchanged as the `DomainProvider`
 * pair.
 */
package app.domainholder

import app.domain.DomainProvider
import network.rest.BaseRestDispatcher

class DomainHolder(
    override val authDispatcher: BaseRestDispatcher,
    override val mainDispatcher: BaseRestDispatcher
) : DomainProvider
