package response

import app.servers.ItemConfig

/** A server list as the backend wraps it: the items under one field. */
class ServerItemsWrapper(val items: List<ItemConfig>?)
