package fpc.cloud

/**
 * A detection's extra data ([Detection.extra]) and what [FpcClient.sendDetections] hands back per
 * detection; nothing sets a field of it.
 */
class DetectionExtra
