/*
 * Checks that the check service registers its plugins, and that the scheme parser tells an empty
 * scheme from a non-empty one. The first test makes the singleton fill its static plugin map and
 * reads that map through reflection. It then compares the map's keys with the names of the
 * default-scene plugins found by scanning the plugins package. The second test parses two one-item
 * schemes.
 */
package cn.rensatro.swap.sdk.validator.common.check;

import cn.rensatro.swap.sdk.validator.common.check.plugins.CheckPlugin;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.reflections.Reflections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CheckServiceImplTest {

    @Test
    void registersEveryDefaultScenePlugin() throws Exception {
        // Called only for its side effect: the static map is read below with get(null), so it has
        // to be filled before that read.
        CheckServiceImpl.getInstance();
        Field field = CheckServiceImpl.class.getDeclaredField("checkPluginMap");
        field.setAccessible(true);
        Map<?, ?> plugins = (Map<?, ?>) field.get(null);

        Set<String> expected = new Reflections("cn.rensatro.swap.sdk.validator.common.check.plugins")
                .getTypesAnnotatedWith(CheckPlugin.class).stream()
                .map(c -> c.getDeclaredAnnotation(CheckPlugin.class))
                .filter(a -> "default".equals(a.scene()))
                .map(CheckPlugin::name)
                .collect(Collectors.toSet());
        // Pinning the count at 40 catches a scan that finds too few annotated classes, which would
        // otherwise let both sets shrink together and still compare equal.
        assertEquals(40, expected.size());
        assertEquals(expected, plugins.keySet());
    }

    @Test
    void parserIsEmptyOnlyWithoutEnabledItems() throws Exception {
        // One enabled item makes the scheme non-empty, and the same item with state false leaves
        // it empty.
        assertFalse(new CheckParser("<scheme><item code=\"length\" state=\"true\"/></scheme>").isEmptyCheck());
        assertTrue(new CheckParser("<scheme><item code=\"length\" state=\"false\"/></scheme>").isEmptyCheck());
    }
}
