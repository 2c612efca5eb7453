/*
 * Empty base type for models, passed to the item click callbacks.
 */
package com.selmeno.sharefile.model

abstract class Entity
