/*
 * Builds a PromptState from three tiers of prompt settings. For each tier it creates an array of
 * PromptSetting objects, each given a position starting at 1, the tier number and a ResourceIds
 * prompt, then passes that array with c_2.a to n_2.E0 and casts the result to a single
 * PromptSetting. The three results become the PromptState's three arguments in tier order.
 */
package app.chat2;

import kotlin.collections.n_2;
import kotlin.random.c_2;

import app.res.ResourceIds;

public abstract class TierFactory {
  /**
   * Creates new arrays and settings on every call, so nothing is shared between calls; tier 1
   * holds seven entries, and tiers 2 and 3 hold ten each.
   */
  public static PromptState createTiers() {
    // Argument order matters: the first result comes from tier 1 and the last from tier 3.
    return new PromptState(
        (PromptSetting) n_2.E0(
            new PromptSetting[] {
              new PromptSetting(1, 1, ResourceIds.tier1Prompt1),
              new PromptSetting(2, 1, ResourceIds.tier1Prompt2),
              new PromptSetting(3, 1, ResourceIds.tier1Prompt3),
              new PromptSetting(4, 1, ResourceIds.tier1Prompt4),
              new PromptSetting(5, 1, ResourceIds.tier1Prompt5),
              new PromptSetting(6, 1, ResourceIds.tier1Prompt6),
              new PromptSetting(7, 1, ResourceIds.tier1Prompt7)
            },
            c_2.a),
        (PromptSetting) n_2.E0(
            new PromptSetting[] {
              new PromptSetting(1, 2, ResourceIds.tier2Prompt1),
              new PromptSetting(2, 2, ResourceIds.tier2Prompt2),
              new PromptSetting(3, 2, ResourceIds.tier2Prompt3),
              new PromptSetting(4, 2, ResourceIds.tier2Prompt4),
              new PromptSetting(5, 2, ResourceIds.tier2Prompt5),
              new PromptSetting(6, 2, ResourceIds.tier2Prompt6),
              new PromptSetting(7, 2, ResourceIds.tier2Prompt7),
              new PromptSetting(8, 2, ResourceIds.tier2Prompt8),
              new PromptSetting(9, 2, ResourceIds.tier2Prompt9),
              new PromptSetting(10, 2, ResourceIds.tier2Prompt10)
            },
            c_2.a),
        (PromptSetting) n_2.E0(
            new PromptSetting[] {
              new PromptSetting(1, 3, ResourceIds.tier3Prompt1),
              new PromptSetting(2, 3, ResourceIds.tier3Prompt2),
              new PromptSetting(3, 3, ResourceIds.tier3Prompt3),
              new PromptSetting(4, 3, ResourceIds.tier3Prompt4),
              new PromptSetting(5, 3, ResourceIds.tier3Prompt5),
              new PromptSetting(6, 3, ResourceIds.tier3Prompt6),
              new PromptSetting(7, 3, ResourceIds.tier3Prompt7),
              new PromptSetting(8, 3, ResourceIds.tier3Prompt8),
              new PromptSetting(9, 3, ResourceIds.tier3Prompt9),
              new PromptSetting(10, 3, ResourceIds.tier3Prompt10)
            },
            c_2.a));
  }
}
