/*
 * Command-line host that reads a request JSON file named by the first argument into a
 * CollectArchivingParam. It then starts a Spring context scanning the SDK package, calls
 * collateArchive on the SwapClientService bean, and prints the ResultData as indented JSON.
 */
package example;

import cn.rensatro.swap.sdk.SwapClientService;
import cn.rensatro.swap.sdk.command.CollectArchivingParam;
import cn.rensatro.swap.sdk.response.ResultData;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例宿主应用：扫描 SDK 的组件，读取命令行给出的请求 JSON 文件，调用 collateArchive 并打印结果。
 * 用法：ExampleHost &lt;request.json&gt; [--swapsdk.xxx=...]
 */
@SpringBootApplication(scanBasePackages = "cn.rensatro.swap.sdk")
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        // The file is read and parsed before Spring starts, so a missing first argument or an
        // unreadable file fails without booting the context.
        CollectArchivingParam param = JSON.parseObject(
                new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), CollectArchivingParam.class);
        // All arguments, the file path included, are passed to Spring so that --swapsdk options
        // reach its configuration; try-with-resources closes the context after printing.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleHost.class, args)) {
            ResultData result = context.getBean(SwapClientService.class).collateArchive(param);
            System.out.println(JSON.toJSONString(result, true));
        }
    }
}
