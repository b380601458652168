package app.excavation.scene

import app.model.animation.ScreenBuckets
import e.c.a.q.e_2
import e.c.a.q.g.q.a
import e.c.a.q.g.q.b

/**
 * Every entry of ScreenBuckets.buckets is spread after a() into the base constructor argument.
 */
class ModelAssetManager : e_2(
      b(
          a(),
          *ScreenBuckets.buckets
      )
)
