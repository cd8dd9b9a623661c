package app.chat.model

/** The model list takes no fields: an empty body. */
class ModelListRequest
