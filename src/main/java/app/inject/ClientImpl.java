package app.inject;

import android.content.Context;

/**
 * Client built by ClientFactory from a context and the service it uses.
 */
public class ClientImpl {
  final Context context;
  final ServiceImpl service;

  ClientImpl(Context context, ServiceImpl service) {
    this.context = context;
    this.service = service;
  }
}
