/*
 * Tests check plugins loaded from jar files, and the CheckList entry point. The first test
 * compiles PLUGIN with the system Java compiler against the test class path and packs the class
 * into a jar under jars. It then sets check.jarPath to that folder and refreshes a Spring context
 * that scans the checkjar package. After that, check() runs the plugincheck item on three
 * directories, covering a success, a reported failure and an exception inside the plugin. The
 * second test captures System.out while CheckList.main runs and looks for the expected check entry
 * in the output.
 */
package cn.rensatro.swap.sdk.validator.common.checkjar;

import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;
import cn.rensatro.swap.sdk.validator.pluginserver.vo.CheckList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.check;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.item;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.scheme;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CheckPlugWithJarConfigurationTest {

    /**
     * Annotated with check code plugincheck under the custom parent. The plugin records the first
     * line of readme.txt as a success when the file exists, and reports 缺少 readme.txt when it does
     * not. For an empty readme, readAllLines returns an empty list, so get(0) throws
     * IndexOutOfBoundsException.
     */
    private static final String PLUGIN = "package cn.rensatro.validator;\n"
            + "import cn.rensatro.swap.sdk.validator.pluginserver.annoction.CheckPluginToJarAnnotation;\n"
            + "import cn.rensatro.swap.sdk.validator.pluginserver.vo.*;\n"
            + "@CheckPluginToJarAnnotation(checkCode = \"plugincheck\", checkParentName = \"custom\", checkMessage = \"插件检测\")\n"
            + "public class NeedsReadme {\n"
            + "    public ItemCheckWithJarResult check(CheckPlugRequestVo vo) throws Exception {\n"
            + "        ItemCheckWithJarResult r = new ItemCheckWithJarResult();\n"
            + "        r.setItemCode(vo.getCheckCode());\n"
            + "        r.setNature(Nature.CUSTOM);\n"
            + "        java.io.File readme = new java.io.File(vo.getFilePath(), \"readme.txt\");\n"
            + "        ItemCheckWithJarResult.CheckInfo info = new ItemCheckWithJarResult.CheckInfo();\n"
            + "        info.setNature(Nature.CUSTOM);\n"
            + "        if (!readme.exists()) {\n"
            + "            info.setMsg(\"缺少 readme.txt\");\n"
            + "            r.getInfos().add(info);\n"
            + "        } else {\n"
            + "            info.setMsg(java.nio.file.Files.readAllLines(readme.toPath()).get(0));\n"
            + "            r.getSuccesses().add(info);\n"
            + "        }\n"
            + "        return r;\n"
            + "    }\n"
            + "}\n";

    /**
     * A per-test directory holding the source, the classes, the jar folder and the directories
     * that are checked.
     */
    @TempDir
    Path tmp;

    @Test
    void jarPluginFromJarPathDecidesItsItem() throws Exception {
        // The source path mirrors the package cn.rensatro.validator, and the compiled class lands
        // at the same relative path under classes.
        Path src = Files.createDirectories(tmp.resolve("src/cn/rensatro/validator")).resolve("NeedsReadme.java");
        Files.write(src, PLUGIN.getBytes(StandardCharsets.UTF_8));
        Path classes = Files.createDirectories(tmp.resolve("classes"));
        // run returns 0 on success. The test class path supplies the annotation and vo classes
        // that the plugin imports. A JDK is required, because getSystemJavaCompiler returns null
        // without one.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-encoding", "UTF-8",
                "-cp", System.getProperty("java.class.path"), "-d", classes.toString(), src.toString()));
        Path jars = Files.createDirectories(tmp.resolve("jars"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(jars.resolve("NeedsReadme.jar")))) {
            // The entry name must match the package path so the class can be found by its binary
            // name.
            jar.putNextEntry(new JarEntry("cn/rensatro/validator/NeedsReadme.class"));
            jar.write(Files.readAllBytes(classes.resolve("cn/rensatro/validator/NeedsReadme.class")));
        }
        // 目录中另有说明文件与不能解析的 jar，不影响 NeedsReadme 的加载
        write(jars.toFile(), "readme.txt", "插件目录");
        // Three bytes that are not a valid jar, placed next to the real one.
        Files.write(jars.resolve("Broken.jar"), new byte[]{1, 2, 3});

        // The context is closed as soon as refresh returns, and the checks below run after that.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // addFirst puts check.jarPath ahead of any other property source that defines the same
            // key.
            context.getEnvironment().getPropertySources().addFirst(
                    new MapPropertySource("test", Collections.singletonMap("check.jarPath", jars.toString())));
            context.scan("cn.rensatro.swap.sdk.validator.common.checkjar");
            context.refresh();
        }

        String scheme = scheme(item("plugincheck", "custom"));
        File with = tmp.resolve("with").toFile();
        write(with, "readme.txt", "x");
        File without = Files.createDirectories(tmp.resolve("without")).toFile();

        // with holds a readme.txt containing x, so the plugin returns a success and the item
        // passes.
        ResultInfoDTO passed = check(with, "plugincheck", scheme, null);
        assertTrue(passed.getSuccess());
        // without is created empty, so the plugin's missing-file message becomes the only error.
        ResultInfoDTO failed = check(without, "plugincheck", scheme, null);
        assertFalse(failed.getSuccess());
        assertEquals(List.of("缺少 readme.txt"), failed.getErrorMessageList());
        // 插件执行中抛出异常（空 readme.txt 没有首行），检测项记为未通过
        File empty = tmp.resolve("empty").toFile();
        write(empty, "readme.txt", "");
        ResultInfoDTO thrown = check(empty, "plugincheck", scheme, null);
        assertFalse(thrown.getSuccess());
        // The exception's own text is not passed on. The item gets a fixed 执行异常 message that names
        // the check code.
        assertEquals(List.of("检测项[plugincheck]执行异常，检测未通过，请核对"), thrown.getErrorMessageList());
    }

    @Test
    void checkListMainPrintsTheShippedCheck() throws Exception {
        // Saved so the finally block restores the console stream even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush writes each println straight through, and UTF-8 matches the charset used to
        // decode printed below.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            CheckList.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Only a prefix of the printed CheckVO toString is matched.
        assertTrue(printed.toString("UTF-8").contains("CheckVO(name=出生证明电子证照, checkParamList=[CheckParam(name=出生医学证明&电子证照"));
    }
}
